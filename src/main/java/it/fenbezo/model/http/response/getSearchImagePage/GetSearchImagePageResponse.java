package it.fenbezo.model.http.response.getSearchImagePage;

import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class GetSearchImagePageResponse {
    private GetSearchImagePageResult result;
    private ResponseError error;

    public GetSearchImagePageResult getResult() {
        return result;
    }

    public static class GetSearchImagePageResult {
        private boolean success;
        private SearchImagePageData data;

        public boolean isSuccess() {
            return success;
        }

        public SearchImagePageData getData() {
            return data;
        }
    }

    public static class SearchImagePageData {
        private List<Image> files;

        public List<Image> getFiles() {
            return files;
        }
    }
}
