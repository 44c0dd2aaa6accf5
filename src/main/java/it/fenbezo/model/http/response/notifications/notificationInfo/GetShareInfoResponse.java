package it.fenbezo.model.http.response.notifications.notificationInfo;

import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class GetShareInfoResponse {
    private GetShareInfoResult result;
    private ResponseError error;

    public GetShareInfoResult getResult() {
        return result;
    }

    public static class GetShareInfoResult {
        private boolean success;
        private ShareInfoData data;

        public boolean isSuccess() {
            return success;
        }

        public ShareInfoData getData() {
            return data;
        }
    }

    public static class ShareInfoData {
        private String folder;
        private List<String> users;

        public String getFolder() {
            return folder;
        }

        public List<String> getUsers() {
            return users;
        }
    }
}
