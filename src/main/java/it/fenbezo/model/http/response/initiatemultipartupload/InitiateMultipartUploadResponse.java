/*
 * Response body for starting a multipart upload, pairing the result with a ResponseError object.
 */
package it.fenbezo.model.http.response.initiatemultipartupload;

import it.fenbezo.model.http.response.error.ResponseError;

public class InitiateMultipartUploadResponse {
    public InitiateMultipartUploadResult result;

    public ResponseError error;
}
