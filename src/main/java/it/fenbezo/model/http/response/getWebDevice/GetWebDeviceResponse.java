package it.fenbezo.model.http.response.getWebDevice;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetWebDeviceResponse {
    private GetWebDeviceResult result;
    private ResponseError error;

    public GetWebDeviceResult getResult() {
        return result;
    }

    public static class GetWebDeviceResult {
        private boolean success;
        private GetWebDeviceData data;

        public boolean isSuccess() {
            return success;
        }

        public GetWebDeviceData getData() {
            return data;
        }
    }

    public static class GetWebDeviceData {
        private int id;

        public int getId() {
            return id;
        }
    }
}
