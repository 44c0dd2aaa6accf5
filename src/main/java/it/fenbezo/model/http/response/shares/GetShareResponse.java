package it.fenbezo.model.http.response.shares;

import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class GetShareResponse {
    private GetShareResult result;
    private ResponseError error;

    public GetShareResult getResult() {
        return result;
    }

    public static class GetShareResult {
        private boolean success;
        private ShareListData data;

        public boolean isSuccess() {
            return success;
        }

        public ShareListData getData() {
            return data;
        }
    }

    public static class ShareListData {
        private List<ShareInfo> shares;

        public List<ShareInfo> getShares() {
            return shares;
        }
    }
}
