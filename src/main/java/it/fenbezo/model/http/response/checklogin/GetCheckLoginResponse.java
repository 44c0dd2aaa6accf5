package it.fenbezo.model.http.response.checklogin;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetCheckLoginResponse {
    public CheckLoginResult result;
    public ResponseError error;

    public static class CheckLoginResult {
        public boolean success;
    }
}
