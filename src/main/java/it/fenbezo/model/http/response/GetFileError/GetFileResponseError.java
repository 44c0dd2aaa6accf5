package it.fenbezo.model.http.response.GetFileError;

public class GetFileResponseError {

    private GetFileResultError result;

    public GetFileResponseError() {
    }

    public GetFileResultError getResult() {
        return result;
    }

    public void setResult(GetFileResultError result) {
        this.result = result;
    }
}
