/*
 * Describes one folder entry in a folder listing, including its share flag.
 */
package it.fenbezo.model.http.response.getFolderInfo;

public class Folders {
    public boolean in_share;

    public int folder_id;

    public String path;

    public String upload_date;

    public String trash_date;

}
