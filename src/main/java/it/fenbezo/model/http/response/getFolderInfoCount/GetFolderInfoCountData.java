/*
 * Carries the page number and the folder and file counts of a listing.
 */
package it.fenbezo.model.http.response.getFolderInfoCount;

public class GetFolderInfoCountData {
    public int page;
    public int countFolders;
    public int countFiles;
}
