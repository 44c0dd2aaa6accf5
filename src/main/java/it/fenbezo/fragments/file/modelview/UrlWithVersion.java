package it.fenbezo.fragments.file.modelview;

// url della thumbnail legata alla versione del file.
public class UrlWithVersion {

    private String url;
    private int version_id;

    public UrlWithVersion(String url, int version_id) {
        this.url = url;
        this.version_id = version_id;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion_id() {
        return version_id;
    }
}
