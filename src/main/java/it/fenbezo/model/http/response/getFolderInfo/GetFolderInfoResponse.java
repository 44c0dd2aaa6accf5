package it.fenbezo.model.http.response.getFolderInfo;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetFolderInfoResponse {
    private GetFolderInfoResult result;
    private ResponseError error;

    public GetFolderInfoResult getResult() {
        return result;
    }
}
