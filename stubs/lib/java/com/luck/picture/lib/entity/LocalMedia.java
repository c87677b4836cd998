// Stand-in for the picture selector library's LocalMedia (the customised 2.x is not served by
// any registry): one picked image, video or audio clip.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {

    /**
     * MediaStore id.
     */
    private long id;
    /**
     * A content:// uri string from Android Q on, the file path below it.
     */
    private String path;
    /**
     * The file path (MediaStore DATA column); may be null from Android Q on.
     */
    private String realPath;
    /**
     * A readable copy in the app's own storage, made when realPath can't be read.
     */
    private String androidQToPath;
    private String mimeType;
    /**
     * Milliseconds, 0 for images.
     */
    private long duration;
    /**
     * Adapter position in the gallery grid (a camera tile counts as position 0).
     */
    public int position;
    private boolean isCut;
    private String cutPath;
    // No compression option is offered by this stand-in, so nothing sets these.
    private boolean compressed;
    private String compressPath;
    private boolean isOriginal;
    private boolean isEdit;
    private String editPath;

    public LocalMedia() {
    }

    public LocalMedia(long id, String path, String realPath, String mimeType, long duration) {
        this.id = id;
        this.path = path;
        this.realPath = realPath;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    protected LocalMedia(Parcel in) {
        id = in.readLong();
        path = in.readString();
        realPath = in.readString();
        androidQToPath = in.readString();
        mimeType = in.readString();
        duration = in.readLong();
        position = in.readInt();
        isCut = in.readByte() != 0;
        cutPath = in.readString();
        compressed = in.readByte() != 0;
        compressPath = in.readString();
        isOriginal = in.readByte() != 0;
        isEdit = in.readByte() != 0;
        editPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(realPath);
        dest.writeString(androidQToPath);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeInt(position);
        dest.writeByte((byte) (isCut ? 1 : 0));
        dest.writeString(cutPath);
        dest.writeByte((byte) (compressed ? 1 : 0));
        dest.writeString(compressPath);
        dest.writeByte((byte) (isOriginal ? 1 : 0));
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeString(editPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }
}
