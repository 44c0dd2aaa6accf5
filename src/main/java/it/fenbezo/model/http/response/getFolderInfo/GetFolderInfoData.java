/*
 * Groups the folder and file entries returned together by one folder listing.
 */
package it.fenbezo.model.http.response.getFolderInfo;

import java.util.List;

public class GetFolderInfoData {
    public List<Folders> folders;
    public List<Files> files;
}
