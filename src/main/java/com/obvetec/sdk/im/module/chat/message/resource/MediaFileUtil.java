/*
 * Both checks run the name through getExt and look the result up in a fixed set, so a name with no
 * extension matches neither set and both return false.
 */
package com.obvetec.sdk.im.module.chat.message.resource;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells image and video files apart by the extension of their name, case-insensitively.
 */
class MediaFileUtil {

    private static final Set<String> VIDEO_EXTS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm", "ts", "avi", "mov", "wmv",
            "flv", "mpg", "mpeg"));

    private static final Set<String> IMAGE_EXTS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp", "heic", "heif"));

    private MediaFileUtil() {
    }

    static boolean isVideoFileType(String fileName) {
        return VIDEO_EXTS.contains(getExt(fileName));
    }

    static boolean isImageFileType(String fileName) {
        return IMAGE_EXTS.contains(getExt(fileName));
    }

    /**
     * Lower-cased text after the last dot; "" when there is none.
     */
    private static String getExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Catches "clip" with no dot and "clip." with a trailing dot.
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        // Locale.ROOT lower-cases "CLIP.AVI" to "avi" whatever the device locale; "a.tar.gz" gives
        // "gz".
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
