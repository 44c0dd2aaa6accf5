package it.fenbezo.model.http.response.undeleteFile;

import it.fenbezo.model.http.response.error.ResponseError;

public class UndeleteFileResponse {
    private UndeleteFileResult result;
    private ResponseError error;

    public UndeleteFileResult getResult() {
        return result;
    }

    public static class UndeleteFileResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
