package it.fenbezo.model.http.response.uploadPart;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetUploadPartResponse {
    private GetUploadPartResult result;
    private ResponseError error;

    public GetUploadPartResult getResult() {
        return result;
    }

    public ResponseError getError() {
        return error;
    }

    public static class GetUploadPartResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
