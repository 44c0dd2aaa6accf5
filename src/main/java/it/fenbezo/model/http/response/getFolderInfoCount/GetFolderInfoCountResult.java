/*
 * Count result: the count data paired with a success flag.
 */
package it.fenbezo.model.http.response.getFolderInfoCount;

public class GetFolderInfoCountResult {
    public GetFolderInfoCountData data;
    public boolean success;
}
