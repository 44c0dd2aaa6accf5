/*
 * Describes one file entry in a folder listing, with its ids, name, size and dates.
 */
package it.fenbezo.model.http.response.getFolderInfo;

public class Files {
    public int device_id;

    public int file_id;

    public int version_id;

    public String filename;

    public int size;

    public String creation_date;

    public String modify_date;


    public String upload_date;

    public String trash_date;

    /**
     * Transient, so default serialization skips it; it holds client-side state only.
     */
    public transient boolean selected;

    public transient String image_url;

}
