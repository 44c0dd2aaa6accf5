package it.fenbezo.model.http.response.delete;

import it.fenbezo.model.http.response.error.ResponseError;

public class DeleteResponse {
    private DeleteResult result;
    private ResponseError error;

    public DeleteResult getResult() {
        return result;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    public static class DeleteResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
