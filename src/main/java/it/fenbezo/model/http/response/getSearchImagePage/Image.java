/*
 * Models one image file from a search page response and makes it Parcelable, so it can travel
 * inside an Intent or Bundle between Android components. Plain getters and setters expose every
 * field. writeToParcel flattens the fields in a fixed order and the Parcel constructor reads them
 * back in that same order. CREATOR connects that constructor to the Android framework. The
 * selected flag and thumbnail string travel in the parcel together with the server fields.
 */
package it.fenbezo.model.http.response.getSearchImagePage;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    /**
     * Selection state; it is written to the parcel, so it survives passing the object between
     * components.
     */
    private boolean isSelected;

    private  String thumb;
    private  int file_id;
    private  int version_id ;
    private  String filename;

    private      int  size;
    private   String creation_date;
    private   String modify_date;

    private   String last_access_date;

    private   int version_number ;

    private   String upload_date;

    private   int  block_number;

    private  boolean complete;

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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public String getLast_access_date() {
        return last_access_date;
    }

    public void setLast_access_date(String last_access_date) {
        this.last_access_date = last_access_date;
    }

    public int getVersion_number() {
        return version_number;
    }

    public void setVersion_number(int version_number) {
        this.version_number = version_number;
    }

    public String getUpload_date() {
        return upload_date;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public int getBlock_number() {
        return block_number;
    }

    public void setBlock_number(int block_number) {
        this.block_number = block_number;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }


    /**
     * Public no-argument constructor for creating instances outside of parceling; the other
     * constructor is protected and reads from a Parcel.
     */
    public Image() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract: the Parcel constructor must read the same types in the same
        // order, or every later field is misread.
        dest.writeInt(this.file_id);
        dest.writeInt(this.version_id);
        dest.writeString(this.filename);
        dest.writeInt(this.size);
        dest.writeString(this.creation_date);
        dest.writeString(this.modify_date);
        dest.writeString(this.last_access_date);
        dest.writeInt(this.version_number);
        dest.writeString(this.upload_date);
        dest.writeInt(this.block_number);
        // Booleans travel as one byte: 1 for true, 0 for false.
        dest.writeByte(this.complete ? (byte) 1 : (byte) 0);
        // thumb and isSelected come last, after the server fields; a new field must be appended at
        // the same position here and in the constructor.
        dest.writeString(this.thumb);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected Image(Parcel in) {
        this.file_id = in.readInt();
        this.version_id = in.readInt();
        this.filename = in.readString();
        this.size = in.readInt();
        this.creation_date = in.readString();
        this.modify_date = in.readString();
        this.last_access_date = in.readString();
        this.version_number = in.readInt();
        this.upload_date = in.readString();
        this.block_number = in.readInt();
        // Any nonzero byte reads back as true.
        this.complete = in.readByte() != 0;
        this.thumb = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Framework hook that rebuilds instances from a Parcel; newArray lets the framework allocate
     * typed arrays, for example newArray(3) gives three null slots.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
