/*
 * Resolves a Uri to a local File. A file: Uri uses its decoded path. A content: Uri is queried for
 * the MediaStore DATA column of its first row, but only when a Context is given. Any other scheme,
 * a missing context, an empty path or an empty cursor gives null.
 */
package com.obvetec.sdk.im.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class UriUtils {

	public static File uriToFile(Uri uri) {
		return uriToFile(null, uri);
	}

	public static File uriToFile(Context context, Uri  uri) {
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			String path = Uri.decode(uri.getEncodedPath());
			if (path == null || path.isEmpty()) {
				return null;
			}
			return new File(path);
		} else if (context != null && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = new String[] {MediaStore.Files.FileColumns.DATA};
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			String path = null;
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
				}
			} finally {
				// The cursor is closed even when getColumnIndexOrThrow throws for a missing
				// column.
				cursor.close();
			}
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			return new File(path);
		}
		return null;
	}

	public static File uriToFile(String path) {
		// The string is parsed as a Uri, so a bare path with no scheme returns null.
		return uriToFile(Uri.parse(path));
	}

	public static Uri parse(String path) {
		try {
			// Any exception from parsing becomes a null return.
			return Uri.parse(path);
		} catch (Exception e) {
			return null;
		}
	}
}
