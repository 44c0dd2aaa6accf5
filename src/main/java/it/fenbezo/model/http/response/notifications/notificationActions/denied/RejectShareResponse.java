package it.fenbezo.model.http.response.notifications.notificationActions.denied;

import it.fenbezo.model.http.response.error.ResponseError;

public class RejectShareResponse {
    private RejectShareResult result;
    private ResponseError error;

    public RejectShareResult getResult() {
        return result;
    }

    public static class RejectShareResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
