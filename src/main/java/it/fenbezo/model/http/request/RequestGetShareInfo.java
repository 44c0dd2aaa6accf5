package it.fenbezo.model.http.request;

public class RequestGetShareInfo {

    private String method;
    private GetShareInfoParams params;

    public RequestGetShareInfo() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public GetShareInfoParams getParams() {
        return params;
    }

    public void setParams(GetShareInfoParams params) {
        this.params = params;
    }
}
