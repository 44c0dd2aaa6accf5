package it.fenbezo.model.http.response.GetFileError;

public class GetFileResultError {
    public boolean success;
}
