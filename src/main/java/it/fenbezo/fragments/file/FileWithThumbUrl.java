/*
 * Pairs a File with a thumbnail URL string through plain getters and setters, with no logic of its
 * own.
 */
package it.fenbezo.fragments.file;

import it.fenbezo.model.http.response.getFile.File;

public class FileWithThumbUrl {

    private File file;
    private String thumbUrl;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
