package it.fenbezo.model.http.request;

public class GetShareInfoParams {

    private int share_id;

    public GetShareInfoParams() {
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }
}
