/*
 * Wraps ContentResolver.delete so that any Throwable it raises is swallowed and reported as zero
 * deleted rows.
 */
package com.luck.picture.lib;

import android.content.ContentResolver;
import android.net.Uri;

public class ContentResolverCompat {
    public static int delete(ContentResolver contentResolver, Uri uri, String where, String[] selectionArgs) {
        try {
            return contentResolver.delete(uri, where, selectionArgs);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
