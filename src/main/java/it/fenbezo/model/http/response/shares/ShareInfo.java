package it.fenbezo.model.http.response.shares;

import com.google.gson.annotations.SerializedName;

// cartella condivisa con l'utente (getShareList).
public class ShareInfo {
    @SerializedName("folder") private String folderName;
    private String owner_username;
    private int share_id;
    private String creation_date;

    public String getFolderName() {
        return folderName;
    }

    public String getOwner_username() {
        return owner_username;
    }

    public int getShare_id() {
        return share_id;
    }

    public String getCreation_date() {
        return creation_date;
    }
}
