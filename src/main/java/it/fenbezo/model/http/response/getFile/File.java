package it.fenbezo.model.http.response.getFile;

import android.os.Parcel;
import android.os.Parcelable;

public class File implements Parcelable {

    private int file_id;
    private int version_id;
    private String filename;
    private int win_attributes;
    private int x_st_dev;
    private int x_st_ino;
    private int x_st_mode;
    private int x_st_nlink;
    private int x_st_uid;
    private int x_st_gid;
    private int x_st_rdev;
    private int x_st_blksize;
    private int x_st_blocks;
    private int size;
    private String creation_date;
    private String modify_date;
    private String last_access_date;
    private String upload_date;
    private String trash_date;
    private int block_number;
    private boolean complete;

    public File() {

    }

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

    public int getWin_attributes() {
        return win_attributes;
    }

    public void setWin_attributes(int win_attributes) {
        this.win_attributes = win_attributes;
    }

    public int getX_st_dev() {
        return x_st_dev;
    }

    public void setX_st_dev(int x_st_dev) {
        this.x_st_dev = x_st_dev;
    }

    public int getX_st_ino() {
        return x_st_ino;
    }

    public void setX_st_ino(int x_st_ino) {
        this.x_st_ino = x_st_ino;
    }

    public int getX_st_mode() {
        return x_st_mode;
    }

    public void setX_st_mode(int x_st_mode) {
        this.x_st_mode = x_st_mode;
    }

    public int getX_st_nlink() {
        return x_st_nlink;
    }

    public void setX_st_nlink(int x_st_nlink) {
        this.x_st_nlink = x_st_nlink;
    }

    public int getX_st_uid() {
        return x_st_uid;
    }

    public void setX_st_uid(int x_st_uid) {
        this.x_st_uid = x_st_uid;
    }

    public int getX_st_gid() {
        return x_st_gid;
    }

    public void setX_st_gid(int x_st_gid) {
        this.x_st_gid = x_st_gid;
    }

    public int getX_st_rdev() {
        return x_st_rdev;
    }

    public void setX_st_rdev(int x_st_rdev) {
        this.x_st_rdev = x_st_rdev;
    }

    public int getX_st_blksize() {
        return x_st_blksize;
    }

    public void setX_st_blksize(int x_st_blksize) {
        this.x_st_blksize = x_st_blksize;
    }

    public int getX_st_blocks() {
        return x_st_blocks;
    }

    public void setX_st_blocks(int x_st_blocks) {
        this.x_st_blocks = x_st_blocks;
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

    public String getUpload_date() {
        return upload_date;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public String getTrash_date() {
        return trash_date;
    }

    public void setTrash_date(String trash_date) {
        this.trash_date = trash_date;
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

    protected File(Parcel in) {
        this.file_id = in.readInt();
        this.version_id = in.readInt();
        this.filename = in.readString();
        this.win_attributes = in.readInt();
        this.x_st_dev = in.readInt();
        this.x_st_ino = in.readInt();
        this.x_st_mode = in.readInt();
        this.x_st_nlink = in.readInt();
        this.x_st_uid = in.readInt();
        this.x_st_gid = in.readInt();
        this.x_st_rdev = in.readInt();
        this.x_st_blksize = in.readInt();
        this.x_st_blocks = in.readInt();
        this.size = in.readInt();
        this.creation_date = in.readString();
        this.modify_date = in.readString();
        this.last_access_date = in.readString();
        this.upload_date = in.readString();
        this.trash_date = in.readString();
        this.block_number = in.readInt();
        this.complete = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.file_id);
        dest.writeInt(this.version_id);
        dest.writeString(this.filename);
        dest.writeInt(this.win_attributes);
        dest.writeInt(this.x_st_dev);
        dest.writeInt(this.x_st_ino);
        dest.writeInt(this.x_st_mode);
        dest.writeInt(this.x_st_nlink);
        dest.writeInt(this.x_st_uid);
        dest.writeInt(this.x_st_gid);
        dest.writeInt(this.x_st_rdev);
        dest.writeInt(this.x_st_blksize);
        dest.writeInt(this.x_st_blocks);
        dest.writeInt(this.size);
        dest.writeString(this.creation_date);
        dest.writeString(this.modify_date);
        dest.writeString(this.last_access_date);
        dest.writeString(this.upload_date);
        dest.writeString(this.trash_date);
        dest.writeInt(this.block_number);
        dest.writeByte(this.complete ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            return new File(source);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
