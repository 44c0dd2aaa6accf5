package it.fenbezo.model.http.response.notifications.notificationCount;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetSharePendingCountResponse {
    private GetSharePendingCountResult result;
    private ResponseError error;

    public GetSharePendingCountResult getResult() {
        return result;
    }

    public static class GetSharePendingCountResult {
        private boolean success;
        private SharePendingCountData data;

        public boolean isSuccess() {
            return success;
        }

        public SharePendingCountData getData() {
            return data;
        }
    }

    public static class SharePendingCountData {
        private int count;
        private int pages;

        public int getCount() {
            return count;
        }

        public int getPages() {
            return pages;
        }
    }
}
