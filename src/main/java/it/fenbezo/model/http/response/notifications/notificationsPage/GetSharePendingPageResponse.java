package it.fenbezo.model.http.response.notifications.notificationsPage;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetSharePendingPageResponse {
    private GetSharePendingPageResult result;
    private ResponseError error;

    public GetSharePendingPageResult getResult() {
        return result;
    }

    public static class GetSharePendingPageResult {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
