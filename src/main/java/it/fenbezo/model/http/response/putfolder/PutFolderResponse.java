/*
 * Response body for creating a folder: the result and a ResponseError.
 */
package it.fenbezo.model.http.response.putfolder;

import it.fenbezo.model.http.response.error.ResponseError;

public class PutFolderResponse {
    public PutFolderResult result;

    public ResponseError error;
}
