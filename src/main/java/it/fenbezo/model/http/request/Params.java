package it.fenbezo.model.http.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Params {

  public List<String> files;
  public List<String> folders;
  public int dest_device_id;
  public String description;
  public String destination;

  public String name;

  public String destination_path;
  public String filename;

  public int version_id;
  public String expiration_date;
  @SerializedName("protected") public boolean protect;
  public int device_id;
  public boolean not_in_trash;
  public boolean in_trash;
  public int page;
  public int file_id;
  public String search_string;
  public String path;
  public int share_id;
  public String modify_date;
  public String creation_date;
  public String last_access_date;

  public int position;

    public long size;
    public int block_number;

}
