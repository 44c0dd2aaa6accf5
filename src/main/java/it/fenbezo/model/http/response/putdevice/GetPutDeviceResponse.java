package it.fenbezo.model.http.response.putdevice;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetPutDeviceResponse {
    private GetPutDeviceResult result;
    private ResponseError error;

    public GetPutDeviceResult getResult() {
        return result;
    }

    public static class GetPutDeviceResult {
        private boolean success;
        private PutDeviceData data;

        public boolean isSuccess() {
            return success;
        }

        public PutDeviceData getData() {
            return data;
        }
    }

    public static class PutDeviceData {
        private String device_id;

        public String getDevice_id() {
            return device_id;
        }
    }
}
