// Stand-in for the Qiniu Android SDK's com.qiniu.android.utils.Etag (the storage service is not
// available here). Computes the storage etag of a file: the file is cut into 4 MB blocks and
// SHA-1 hashed; one block gives 0x16 + SHA-1(block), more give 0x96 + SHA-1(all block hashes),
// written as URL-safe Base64.
package com.qiniu.android.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Etag {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private Etag() {
    }

    /**
     * The empty file gives "Fto5o-5ea0sNMlW_75VgGJCv2AcJ".
     */
    public static String file(File file) throws IOException {
        long size = file.length();
        MessageDigest blockDigest = sha1();
        try (InputStream in = new FileInputStream(file)) {
            if (size <= BLOCK_SIZE) {
                hashBlock(in, blockDigest, (int) size);
                return encode((byte) 0x16, blockDigest.digest());
            }
            MessageDigest allDigest = sha1();
            long remaining = size;
            while (remaining > 0) {
                int blockLength = (int) Math.min(BLOCK_SIZE, remaining);
                hashBlock(in, blockDigest, blockLength);
                allDigest.update(blockDigest.digest());
                remaining -= blockLength;
            }
            return encode((byte) 0x96, allDigest.digest());
        }
    }

    private static void hashBlock(InputStream in, MessageDigest digest, int length) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int left = length;
        while (left > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, left));
            if (n < 0) {
                throw new IOException("file shrank while hashing");
            }
            digest.update(buffer, 0, n);
            left -= n;
        }
    }

    private static String encode(byte prefix, byte[] hash) {
        byte[] out = new byte[hash.length + 1];
        out[0] = prefix;
        System.arraycopy(hash, 0, out, 1, hash.length);
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
