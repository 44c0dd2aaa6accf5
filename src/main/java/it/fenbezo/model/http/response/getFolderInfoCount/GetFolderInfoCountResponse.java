/*
 * Response body for the listing count: its result plus an error object.
 */
package it.fenbezo.model.http.response.getFolderInfoCount;

public class GetFolderInfoCountResponse {
    public GetFolderInfoCountResult result;
    public Error error;
}
