package com.luck.picture.lib;

import android.content.ContentResolver;
import android.net.Uri;

public class ContentResolverCompat {
    public static int delete(ContentResolver contentResolver, Uri uri, String str, String[] strArr) {
        try {
            // Any failure from the delete, unchecked ones included, is reported as zero rows.
            return contentResolver.delete(uri, str, strArr);
        } catch (Throwable th) {
            return 0;
        }
    }
}
