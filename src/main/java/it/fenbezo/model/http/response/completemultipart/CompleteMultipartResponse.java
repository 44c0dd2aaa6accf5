package it.fenbezo.model.http.response.completemultipart;

import it.fenbezo.model.http.response.error.ResponseError;

public class CompleteMultipartResponse {

 public CompleteUploadResult result;
 public ResponseError error;

 public CompleteMultipartResponse() {
 }
}
