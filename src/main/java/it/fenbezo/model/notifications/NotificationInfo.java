package it.fenbezo.model.notifications;

import java.util.List;

// condivisione mostrata nelle notifiche e nelle cartelle condivise.
public class NotificationInfo {

    private String folderName;
    private String owner_username;
    private int share_id;
    private List<String> users;
    private String creationDate;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getOwner_username() {
        return owner_username;
    }

    public void setOwner_username(String owner_username) {
        this.owner_username = owner_username;
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
