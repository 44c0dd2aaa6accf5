package it.fenbezo.fragments.file;

import it.fenbezo.model.http.response.getFile.File;

public class FileWithThumbUrl {

    private File item;
    private String ThumbUrl;

    public File getFile() {
        return item;
    }

    public void setFile(File file) {
        this.item = file;
    }

    public String getThumbUrl() {
        return ThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.ThumbUrl = thumbUrl;
    }
}
