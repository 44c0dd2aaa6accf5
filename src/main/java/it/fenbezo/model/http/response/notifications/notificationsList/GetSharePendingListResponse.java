package it.fenbezo.model.http.response.notifications.notificationsList;

import it.fenbezo.model.http.response.notifications.Share;
import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class GetSharePendingListResponse {
    private GetSharePendingListResult result;
    private ResponseError error;

    public GetSharePendingListResult getResult() {
        return result;
    }

    public static class GetSharePendingListResult {
        private boolean success;
        private SharePendingListData data;

        public boolean isSuccess() {
            return success;
        }

        public SharePendingListData getData() {
            return data;
        }
    }

    public static class SharePendingListData {
        private List<Share> shares;

        public List<Share> getShares() {
            return shares;
        }
    }
}
