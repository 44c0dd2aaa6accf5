/*
 * One root folder entry: its id, path and upload date.
 */
package it.fenbezo.model.http.response.getRootDevice;

public class GetRootDeviceFolders {
    public int folder_id;
    public String path;
    public String upload_date;
}
