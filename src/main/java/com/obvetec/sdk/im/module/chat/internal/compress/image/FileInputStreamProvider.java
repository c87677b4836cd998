package com.obvetec.sdk.im.module.chat.internal.compress.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a local file as the compressor's source. Like UriInputStreamProvider, only one stream is
 * held at a time.
 */
final class FileInputStreamProvider implements InputStreamProvider {

    private final File file;

    private InputStream inputStream;

    FileInputStreamProvider(File file) {
        this.file = file;
    }

    @Override
    public InputStream open() throws IOException {
        close();
        return inputStream = new FileInputStream(file);
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            } finally {
                inputStream = null;
            }
        }
    }
}
