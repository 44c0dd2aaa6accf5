/*
 * Data returned after putting a file: the file id, the version id, and whether that version
 * already existed, each exposed through a getter and a setter.
 */
package it.fenbezo.model.http.response.putFile;

public class PutFileData {
    private  int file_id;
    private  int version_id;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean  version_already_exists;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public boolean isVersion_already_exists() {
        return version_already_exists;
    }

    public void setVersion_already_exists(boolean version_already_exists) {
        this.version_already_exists = version_already_exists;
    }
}
