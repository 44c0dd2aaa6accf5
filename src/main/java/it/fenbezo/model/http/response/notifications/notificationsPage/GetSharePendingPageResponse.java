package it.fenbezo.model.http.response.notifications.notificationsPage;

import it.fenbezo.model.http.response.error.ResponseError;
import it.fenbezo.model.http.response.notifications.notificationsList.GetSharePendingListResponse;

public class GetSharePendingPageResponse {
    private GetSharePendingPageResult result;
    private ResponseError error;

    public GetSharePendingPageResult getResult() {
        return result;
    }

    public static class GetSharePendingPageResult {
        private boolean success;
        private GetSharePendingListResponse.SharePendingListData data;

        public boolean isSuccess() {
            return success;
        }

        public GetSharePendingListResponse.SharePendingListData getData() {
            return data;
        }
    }
}
