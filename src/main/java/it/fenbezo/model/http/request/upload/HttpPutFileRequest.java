package it.fenbezo.model.http.request.upload;

public class HttpPutFileRequest {

	public String method;

	public UploadParamsRequest params;

	public HttpPutFileRequest() {
	}
}
