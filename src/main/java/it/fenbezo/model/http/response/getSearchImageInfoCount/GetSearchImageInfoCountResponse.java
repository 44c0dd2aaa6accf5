package it.fenbezo.model.http.response.getSearchImageInfoCount;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetSearchImageInfoCountResponse {
    private GetSearchImageInfoCountResult result;
    private ResponseError error;

    public GetSearchImageInfoCountResult getResult() {
        return result;
    }

    public static class GetSearchImageInfoCountResult {
        private boolean success;
        private SearchImageInfoCountData data;

        public boolean isSuccess() {
            return success;
        }

        public SearchImageInfoCountData getData() {
            return data;
        }
    }

    public static class SearchImageInfoCountData {
        private int count;
        private int pages;

        public int getPages() {
            return pages;
        }
    }
}
