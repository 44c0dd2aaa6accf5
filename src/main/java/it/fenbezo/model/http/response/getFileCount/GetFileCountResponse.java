package it.fenbezo.model.http.response.getFileCount;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetFileCountResponse {
    public GetFileCountResult result;
    public ResponseError error;

    public static class GetFileCountResult {
        public boolean success;
    }
}
