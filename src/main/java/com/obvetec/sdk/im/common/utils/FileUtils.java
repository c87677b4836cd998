package com.obvetec.sdk.im.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the IM module.
 */
public class FileUtils {

    /**
     * Returns the file at path when it exists and is a regular file; otherwise null.
     */
    public static File checkFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /**
     * Lower-case extension of the last path segment, without the dot: "a/b/Report.PDF" gives
     * "pdf". A name without a dot, or ending in one, gives "".
     */
    public static String getFileSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
