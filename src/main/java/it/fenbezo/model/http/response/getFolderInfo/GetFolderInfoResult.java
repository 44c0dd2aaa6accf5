/*
 * Top-level folder listing result: a success flag, the listing data and an error object.
 */
package it.fenbezo.model.http.response.getFolderInfo;

public class GetFolderInfoResult {
    public boolean success;

    public GetFolderInfoData data;

    public Error error;
}
