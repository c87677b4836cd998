/*
 * Hashes a string to a 32-bit int: it encodes the text as UTF-8, then mixes each full 4-byte block
 * into the running value, mixes in the 1 to 3 leftover bytes once, folds in the byte length, and
 * ends with the avalanche steps. The method keeps no state, so equal strings give equal hashes.
 */
package net.evsavan.commons.lang;

import java.nio.charset.StandardCharsets;

/**
 * MurmurHash3, x86 32-bit variant, seed 0, over the UTF-8 bytes of a string.
 */
public final class MurmurHash {

    private static final int C1 = 0xcc9e2d51;
    private static final int C2 = 0x1b873593;

    private MurmurHash() {
    }

    public static int hash32(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int length = data.length;
        int h = 0;
        int blocks = length / 4;
        for (int i = 0; i < blocks; i++) {
            int p = i * 4;
            // Bytes are read little-endian: the bytes 1, 2, 3, 4 give k = 0x04030201. The 0xff
            // masks stop negative bytes from sign-extending into the higher bits.
            int k = (data[p] & 0xff)
                    | (data[p + 1] & 0xff) << 8
                    | (data[p + 2] & 0xff) << 16
                    | (data[p + 3] & 0xff) << 24;
            k *= C1;
            k = Integer.rotateLeft(k, 15);
            k *= C2;
            h ^= k;
            h = Integer.rotateLeft(h, 13);
            h = h * 5 + 0xe6546b64;
        }
        // Tail of 1 to 3 bytes.
        int tail = blocks * 4;
        int k = 0;
        // The cases fall through, so a 3-byte tail fills bits 16, 8 and 0 of k before the single
        // mixing step.
        switch (length & 3) {
            case 3:
                k ^= (data[tail + 2] & 0xff) << 16;
            case 2:
                k ^= (data[tail + 1] & 0xff) << 8;
            case 1:
                k ^= data[tail] & 0xff;
                k *= C1;
                k = Integer.rotateLeft(k, 15);
                k *= C2;
                h ^= k;
            default:
                break;
        }
        // Final avalanche.
        h ^= length;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return h;
    }
}
