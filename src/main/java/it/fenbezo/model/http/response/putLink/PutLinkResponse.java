package it.fenbezo.model.http.response.putLink;

import it.fenbezo.model.http.response.error.ResponseError;

public class PutLinkResponse {
    private PutLinkResult result;
    private ResponseError error;

    public PutLinkResult getResult() {
        return result;
    }

    public static class PutLinkResult {
        private boolean success;
        private PutLinkData data;

        public boolean isSuccess() {
            return success;
        }

        public PutLinkData getData() {
            return data;
        }
    }

    public static class PutLinkData {
        private int link_id;

        public int getLink_id() {
            return link_id;
        }
    }
}
