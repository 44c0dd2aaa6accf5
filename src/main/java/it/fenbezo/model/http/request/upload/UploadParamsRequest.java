package it.fenbezo.model.http.request.upload;

public class UploadParamsRequest {

	public String filename;
	public int device_id;
	public String modify_date;
	public String creation_date;
	public String last_access_date;

	public UploadParamsRequest() {
	}
}
