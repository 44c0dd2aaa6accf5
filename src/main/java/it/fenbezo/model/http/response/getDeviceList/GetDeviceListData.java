package it.fenbezo.model.http.response.getDeviceList;

import java.util.List;

public class GetDeviceListData {

  public List<Devices> devices;

  public GetDeviceListData() {
  }
}
