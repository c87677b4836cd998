/*
 * Opens a content Uri through the Context's content resolver and keeps the last opened stream so
 * close can release it.
 */
package com.obvetec.sdk.im.module.chat.internal.compress.image;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

final class UriInputStreamProvider implements InputStreamProvider {

    private final Context context;
    private final Uri uri;

    private InputStream inputStream;

    UriInputStreamProvider(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public InputStream open() throws IOException {
        // Closing first keeps reopening from leaving the previous stream open; each open returns a
        // fresh stream.
        close();
        return inputStream = context.getContentResolver().openInputStream(uri);
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            } finally {
                // Cleared even when closing fails, so a second close does nothing.
                inputStream = null;
            }
        }
    }
}
