package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity), written from this
 * app's calls: one picked file — its local path, its MIME type (e.g. image/jpeg) and, when the
 * pick was compressed, the compressed copy's path. Parcelable, as the app passes lists of them
 * between screens.
 */
public class LocalMedia implements Parcelable {

    private final String path;
    private final String compressPath;
    private final boolean compressed;
    private final String pictureType;

    public LocalMedia(String path, String compressPath, boolean compressed, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.compressed = compressed;
        this.pictureType = pictureType;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        compressPath = in.readString();
        compressed = in.readByte() != 0;
        pictureType = in.readString();
    }

    /** The picked file itself. */
    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /** The file's MIME type, e.g. image/jpeg or image/gif. */
    public String getPictureType() {
        return pictureType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeByte((byte) (compressed ? 1 : 0));
        dest.writeString(pictureType);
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
}
