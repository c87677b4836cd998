/*
 * Parcelable carrier for a recorded video: its Uri, its length and its thumbnail path.
 * writeToParcel writes the three values in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.obvetec.sdk.im.module.chat.ui.camera;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video recorded by the camera screen, returned under the "result" extra. The total time is in
 * milliseconds; the thumbnail is a local file path.
 */
public class VideoResult implements Parcelable {

    private final Uri videoUri;
    private final int totalVideoTime;
    private final String thumbPath;

    public VideoResult(Uri videoUri, int totalVideoTime, String thumbPath) {
        this.videoUri = videoUri;
        this.totalVideoTime = totalVideoTime;
        this.thumbPath = thumbPath;
    }

    protected VideoResult(Parcel in) {
        // The read order must match writeToParcel (Uri, int, String); a new field has to be added
        // at the same position in both.
        videoUri = in.readParcelable(Uri.class.getClassLoader());
        totalVideoTime = in.readInt();
        thumbPath = in.readString();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public int getTotalVideoTime() {
        return totalVideoTime;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(videoUri, flags);
        dest.writeInt(totalVideoTime);
        // writeString accepts null, so a missing thumbnail survives the round trip as null.
        dest.writeString(thumbPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field named CREATOR to rebuild instances.
     */
    public static final Creator<VideoResult> CREATOR = new Creator<VideoResult>() {
        @Override
        public VideoResult createFromParcel(Parcel in) {
            return new VideoResult(in);
        }

        @Override
        public VideoResult[] newArray(int size) {
            return new VideoResult[size];
        }
    };
}
