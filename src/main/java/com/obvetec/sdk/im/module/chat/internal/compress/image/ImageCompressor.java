/*
 * Static entry points that wrap either a source file or a content Uri in an input stream provider
 * and pass it, with the target file, to CompressorEngine, returning whatever its compress call
 * returns.
 */
package com.obvetec.sdk.im.module.chat.internal.compress.image;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {

    public static File compress(File sourceFile, File targetFile) throws IOException {
        return new CompressorEngine(new FileInputStreamProvider(sourceFile),targetFile).compress();
    }

    public static File compress(Context context, Uri sourceUri, File targetFile) throws IOException {
        return new CompressorEngine(new UriInputStreamProvider(context, sourceUri), targetFile).compress();
    }

}
