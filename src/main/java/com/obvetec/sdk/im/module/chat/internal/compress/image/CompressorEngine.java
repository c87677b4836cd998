/*
 * Each call to compress makes three passes over the source, and each pass calls srcProvider.open
 * for a fresh stream from the start, since a consumed stream cannot be rewound: one pass reads
 * only the dimensions, one reads the EXIF orientation, and one decodes the pixels. The dimensions
 * pick the sample size through computeSampleSize, the orientation picks the rotation, and the
 * result overwrites targetFile. The provider is closed at the end whatever the outcome, and an
 * unreadable or undecodable source reaches the caller as an IOException.
 */
package com.obvetec.sdk.im.module.chat.internal.compress.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses one image: decodes it with a sample size picked from its dimensions, turns it upright
 * by its EXIF orientation and writes it as a JPEG into the target file.
 */
class CompressorEngine {

    /**
     * JPEG quality of the written file.
     */
    private static final int QUALITY = 60;

    private final InputStreamProvider srcProvider;
    private final File targetFile;

    CompressorEngine(InputStreamProvider srcProvider, File targetFile) {
        this.srcProvider = srcProvider;
        this.targetFile = targetFile;
    }

    File compress() throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass that allocates no pixels; on a decode error BitmapFactory leaves
            // outWidth and outHeight at -1, which the check below turns into an IOException.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(srcProvider.open(), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                throw new IOException("not an image");
            }

            int degree = readDegree();

            // A fresh Options object, so inJustDecodeBounds is false again and this pass returns
            // pixels.
            options = new BitmapFactory.Options();
            // BitmapFactory rounds the sample size down to a power of two, so a computed 3 decodes
            // at half size.
            options.inSampleSize = computeSampleSize(width, height);
            Bitmap bitmap = BitmapFactory.decodeStream(srcProvider.open(), null, options);
            if (bitmap == null) {
                throw new IOException("decode failed");
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the same object, and recycling it then would destroy
                // the bitmap that is about to be written.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }

            File parent = targetFile.getParentFile();
            // FileOutputStream fails when the directory is missing, so the parent is created
            // first.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                out.flush();
            } finally {
                // Runs even when compress throws, so the file handle and the bitmap's memory are
                // released either way.
                out.close();
                bitmap.recycle();
            }
            return targetFile;
        } finally {
            srcProvider.close();
        }
    }

    /**
     * Reads the rotation from the EXIF data; a source without EXIF gives 0.
     */
    private int readDegree() {
        try {
            InputStream inputStream = srcProvider.open();
            ExifInterface exif = new ExifInterface(inputStream);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sample size by the short and long side: ordinary photos keep their short side near 1080 px,
     * very long images keep their long side near 1280 px per page. Example: 4000x3000 gives 2.
     */
    static int computeSampleSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        float ratio = (float) shortSide / longSide;
        if (ratio <= 1f && ratio > 0.5625f) {
            // 1:1 to 9:16
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            } else {
                return Math.max(1, longSide / 1280);
            }
        } else if (ratio <= 0.5625f && ratio > 0.5f) {
            // Example: 1080x1920 has a ratio of exactly 0.5625, lands here and gives 1920 / 1280 =
            // 1.
            return Math.max(1, longSide / 1280);
        } else {
            // longSide / (1280 / ratio) equals shortSide / 1280, so a 2000x8000 strip gives
            // ceil(1.56) = 2.
            return Math.max(1, (int) Math.ceil(longSide / (1280.0 / ratio)));
        }
    }
}
