package it.fenbezo.model.http.response.copyRename;

import it.fenbezo.model.http.response.error.ResponseError;

public class CopyRenameFileResponse {
    private CopyRenameFileResult result;
    private ResponseError error;

    public CopyRenameFileResult getResult() {
        return result;
    }

    public ResponseError getError() {
        return error;
    }

    public static class CopyRenameFileResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
