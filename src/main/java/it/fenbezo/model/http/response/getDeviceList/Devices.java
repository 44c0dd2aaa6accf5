package it.fenbezo.model.http.response.getDeviceList;

public class Devices {

  public int id;
  public String name;
  public String description;
  public String creation_date;
  public String trash_date;

  public Devices() {
  }
}
