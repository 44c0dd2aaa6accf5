package it.fenbezo.model.http.response.recentFiles;

import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.error.ResponseError;

import java.util.List;

public class RecentFilesResponse {
    private RecentFilesResult result;
    private ResponseError error;

    public RecentFilesResult getResult() {
        return result;
    }

    public static class RecentFilesResult {
        private boolean success;
        private RecentFilesData data;

        public boolean isSuccess() {
            return success;
        }

        public RecentFilesData getData() {
            return data;
        }
    }

    public static class RecentFilesData {
        private List<Files> files;

        public List<Files> getFiles() {
            return files;
        }
    }
}
