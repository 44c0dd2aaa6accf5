package it.fenbezo.model.http.response.trash.count;

import it.fenbezo.model.http.response.error.ResponseError;

public class SearchFileCountResponse {
    private SearchFileCountResult result;
    private ResponseError error;

    public SearchFileCountResult getResult() {
        return result;
    }

    public static class SearchFileCountResult {
        private boolean success;
        private SearchFileCountData data;

        public boolean isSuccess() {
            return success;
        }

        public SearchFileCountData getData() {
            return data;
        }
    }

    public static class SearchFileCountData {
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
