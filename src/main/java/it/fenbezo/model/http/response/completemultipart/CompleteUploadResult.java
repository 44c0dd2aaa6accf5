package it.fenbezo.model.http.response.completemultipart;

class CompleteUploadResult {
  public boolean success;

  CompleteUploadResult() {
  }
}
