/*
 * Converts between primitive integers and big-endian byte arrays, and between byte arrays and
 * lowercase hex text. The readers take the first 2, 4 or 8 elements, highest byte first. The
 * writers return arrays of exactly that length in the same order, so the int, long and short toHex
 * overloads also print the highest byte first.
 */
package net.evsavan.commons.lang;

public final class Bytes {

    private Bytes() {}
    
    public static int bytesToInt(byte[] b) {  
        int value = 0;  
        for (int i = 0, shift = 24; i < 4; i++, shift -= Byte.SIZE) {  
            // Masking with 0xFF keeps a negative byte from sign-extending over the higher bits
            // already set; {0x00, 0x00, 0x01, 0x02} gives 258.
            int f = b[i] & 0xFF;  
            value |= f << shift;  
        }  
        return value;
    }  
  
    public static byte[] intToBytes(int value) {  
        byte[] b = new byte[4];  
        for (int i = 0, shift = 24; i < 4; i++, shift -= Byte.SIZE) {  
            b[i] = (byte) ((value >> shift) & 0xFF);  
        }  
        return b;  
    }

    public static long bytesToLong(byte[] b) {  
        long value = 0;  
        for (int i = 0, shift = 56; i < 8; i++, shift -= Byte.SIZE) {  
            // f is a long so shifts up to 56 act on 64 bits; an int shift would use only the low
            // five bits of the distance.
            long f = b[i] & 0xFF;  
            value |= f << shift;  
        }  
        return value; 
    }  
  
    public static byte[] longToBytes(long value) {  
        byte[] b = new byte[8];  
        for (int i = 0, shift = 56; i < 8; i++, shift -= Byte.SIZE) {  
            b[i] = (byte) ((value >> shift) & 0xFF);  
        }  
        return b;  
    }  
  
    public static short bytesToShort(byte[] b) {  
        // Adding 256 turns a negative byte into its unsigned value before combining; {0xFF, 0xFF}
        // gives 65535, which the cast narrows to -1.
        return (short) ((((b[0] < 0 ? b[0] + 256 : b[0] )) << 8) + (b[1] < 0 ? b[1] + 256 : b[1]));  
    }  
  
    public static byte[] shortToBytes(short s) {  
        return new byte[] { (byte) ((s & 0x0000FF00) >> 8), (byte) (s & 0x000000FF) };  
    }
    
    public static byte[] fromHex(String str) {
        byte[] src = str.getBytes();
        int len = src.length;
        byte[] dest = new byte[len/2];

        // Reads two characters per step, so the string needs an even length; each pair is parsed
        // in base 16, so "0aff" gives {0x0a, (byte) 0xff}.
        for(int i=0; i<len; i+=2) {
            byte[] tmp = (new String(src, i, 2)).getBytes();
            dest[i/2] = (byte)Integer.parseInt(new String(tmp), 16);
        }
        return dest;
    }
    
    public static String toHex(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            int val = b & 0xff;
            // Pads one-digit values so every byte takes exactly two characters; 10 becomes "0a".
            if (val < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }

    public static String toHex(int a) {
        return toHex(intToBytes(a));
    }

    public static String toHex(long a) {
        return toHex(longToBytes(a));
    }

    public static String toHex(short a) {
        return toHex(shortToBytes(a));
    }

    public static String toHex(byte a) {
        int val = a & 0xFF;
        String hex = Integer.toHexString(val);
        if (val < 0x10) {
            hex = "0" + hex;
        }
        return hex;
    }
    
    /**
     * 字节数组转换成16进制形式字符串
     */
    public static String hexFormat(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int val = b & 0xff;
            if (val < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
            // A space follows every byte, the last included, so {1, -1} gives "01 ff ".
            sb.append(" ");
        }

        return sb.toString();
    }
}
