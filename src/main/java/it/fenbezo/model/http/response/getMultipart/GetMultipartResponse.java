package it.fenbezo.model.http.response.getMultipart;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetMultipartResponse {
    private GetMultipartResult result;
    private ResponseError error;

    public GetMultipartResult getResult() {
        return result;
    }

    public ResponseError getError() {
        return error;
    }

    public static class GetMultipartResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
