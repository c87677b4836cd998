// Stand-in for the picture selector library's PictureMimeType (the customised 2.x is not served
// by any registry): the choose modes and MIME type tests.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static final String MIME_TYPE_GIF = "image/gif";

    private PictureMimeType() {
    }

    /**
     * Images and videos.
     */
    public static int ofAll() {
        return TYPE_ALL;
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    public static int ofAudio() {
        return TYPE_AUDIO;
    }

    public static boolean isHasImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isHasAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase(MIME_TYPE_GIF);
    }

    /**
     * Whether two media may be in one selection when images and videos can't be mixed: both
     * videos, both audio, or both images.
     */
    public static boolean isSameKind(String mimeType, String otherMimeType) {
        return isHasVideo(mimeType) == isHasVideo(otherMimeType)
                && isHasAudio(mimeType) == isHasAudio(otherMimeType);
    }
}
