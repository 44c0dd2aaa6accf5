package it.fenbezo.model.http.response.notifications.notificationActions.accept;

import it.fenbezo.model.http.response.error.ResponseError;

public class AcceptShareResponse {
    private AcceptShareResult result;
    private ResponseError error;

    public AcceptShareResult getResult() {
        return result;
    }

    public static class AcceptShareResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
