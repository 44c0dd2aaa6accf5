package it.fenbezo.model.http.response.trash.pageList;

import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class SearchFilePageResponse {
    private SearchFilePageResult result;
    private ResponseError error;

    public SearchFilePageResult getResult() {
        return result;
    }

    public static class SearchFilePageResult {
        private boolean success;
        private SearchFilePageData data;

        public boolean isSuccess() {
            return success;
        }

        public SearchFilePageData getData() {
            return data;
        }
    }

    public static class SearchFilePageData {
        private List<Files> files;

        public List<Files> getFiles() {
            return files;
        }
    }
}
