package it.fenbezo.model.http.response.putFile;

import it.fenbezo.model.http.response.error.ResponseError;

public class PutFileResponse {
    public PutFileResult result;
    public ResponseError error;

    public static class PutFileResult {
        public boolean success;
        public PutFileData data;
    }
}
