package it.fenbezo.model.http.response.getDeviceList;

public class GetDeviceListResult {

  public boolean success;
  public GetDeviceListData data;

  public GetDeviceListResult() {
  }
}
