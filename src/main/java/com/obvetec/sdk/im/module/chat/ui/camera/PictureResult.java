/*
 * Parcelable carrier for one photo Uri, so it can pass between activities inside an Intent;
 * writeToParcel and the Parcel constructor mirror each other.
 */
package com.obvetec.sdk.im.module.chat.ui.camera;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo taken by the camera screen, returned under the "result" extra.
 */
public class PictureResult implements Parcelable {

    private final Uri pictureUri;

    public PictureResult(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    protected PictureResult(Parcel in) {
        // The Uri class loader lets the parcel rebuild the Uri, and a null Uri written by
        // writeToParcel reads back as null.
        pictureUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pictureUri, flags);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<PictureResult> CREATOR = new Creator<PictureResult>() {
        @Override
        public PictureResult createFromParcel(Parcel in) {
            return new PictureResult(in);
        }

        @Override
        public PictureResult[] newArray(int size) {
            return new PictureResult[size];
        }
    };
}
