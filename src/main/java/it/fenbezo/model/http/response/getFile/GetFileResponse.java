package it.fenbezo.model.http.response.getFile;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetFileResponse {
    private GetFileResult result;
    private ResponseError error;

    public GetFileResult getResult() {
        return result;
    }

    public static class GetFileResult {
        private boolean success;
        private File data;

        public boolean isSuccess() {
            return success;
        }

        public File getData() {
            return data;
        }
    }
}
