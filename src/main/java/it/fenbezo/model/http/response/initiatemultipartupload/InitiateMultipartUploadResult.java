/*
 * Multipart upload start result: a success flag and the returned ids.
 */
package it.fenbezo.model.http.response.initiatemultipartupload;

public class InitiateMultipartUploadResult {
    public boolean success;
    public DataInitiateMultipartUpload data;
}
