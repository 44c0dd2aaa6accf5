package it.fenbezo.model.http.response;

import it.fenbezo.model.http.response.error.ResponseError;

// risposta generica: result con success e data (url della thumbnail).
public class GeneralOutputResponse {
    private GeneralOutputResult result;
    private ResponseError error;

    public GeneralOutputResult getResult() {
        return result;
    }

    public static class GeneralOutputResult {
        private boolean success;
        private GeneralOutputData data;

        public GeneralOutputData getData() {
            return data;
        }
    }

    public static class GeneralOutputData {
        public String url;
    }
}
