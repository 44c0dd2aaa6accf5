/*
 * Ids returned on starting a multipart upload, plus an existing-version flag.
 */
package it.fenbezo.model.http.response.initiatemultipartupload;

public class DataInitiateMultipartUpload {
    public int file_id;
    public int version_id;
    public boolean version_already_exists;
}
