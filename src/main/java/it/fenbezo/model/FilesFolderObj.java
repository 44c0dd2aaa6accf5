package it.fenbezo.model;

public class FilesFolderObj {

    private int type;

    private FolderObj folderObj;
    private FilesObj filesObj;

    public FilesFolderObj(int type, FolderObj folderObj, FilesObj filesObj) {
        this.type = type;
        this.folderObj = folderObj;
        this.filesObj = filesObj;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FolderObj getFolderObj() {
        return folderObj;
    }

    public void setFolderObj(FolderObj folderObj) {
        this.folderObj = folderObj;
    }

    public FilesObj getFilesObj() {
        return filesObj;
    }

    public void setFilesObj(FilesObj filesObj) {
        this.filesObj = filesObj;
    }
}
