package it.fenbezo.model.http.request;

import com.google.gson.Gson;

public class HttpRequest {
  public String method;
  public Params params;


  @Override
  public String toString() {
    return new Gson().toJson(this);
	}
}
