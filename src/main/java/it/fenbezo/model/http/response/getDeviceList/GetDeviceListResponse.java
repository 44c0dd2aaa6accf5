package it.fenbezo.model.http.response.getDeviceList;

import it.fenbezo.model.http.response.error.ResponseError;

public class GetDeviceListResponse {

  public GetDeviceListResult result;
  public ResponseError error;

  public GetDeviceListResponse() {
  }
}
