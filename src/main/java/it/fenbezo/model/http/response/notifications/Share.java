/*
 * Represents one folder share in a notification response: the folder, share id, owner username,
 * write permission and status string, each exposed through a getter and a setter.
 */
package it.fenbezo.model.http.response.notifications;

public class Share  {
    private String folder ;
    private int share_id ;
    public String getOwner_username() {
        return owner_username;
    }

    public void setOwner_username(String owner_username) {
        this.owner_username = owner_username;
    }

    /**
     * Returns the stored write flag, which stays false unless it is set.
     */
    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    private boolean write;
    /**
     * Status is kept as free text; the shown code places no limit on its values.
     */
    private String status;
    private  String owner_username;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }


}
