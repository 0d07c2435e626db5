/*
 * Stand-in for the maker's cn.com.brivotia.util.Base64: the same Base64 as util.encoders.Base64
 * (BouncyCastle 1.78), in the form its callers compile against: encode gives a String, and a bad
 * input comes back as IOException.
 */
package cn.com.brivotia.util;

import java.io.IOException;

public class Base64 {

    public static String encode(byte[] data) throws IOException {
        try {
            return new String(cn.com.brivotia.util.encoders.Base64.encode(data), "US-ASCII");
        } catch (RuntimeException e) {
            throw new IOException("base64 encoding failed: " + e.getMessage());
        }
    }

    public static byte[] decode(String data) throws IOException {
        try {
            return cn.com.brivotia.util.encoders.Base64.decode(data);
        } catch (RuntimeException e) {
            throw new IOException("base64 decoding failed: " + e.getMessage());
        }
    }

    public static byte[] decode(byte[] data) throws IOException {
        try {
            return cn.com.brivotia.util.encoders.Base64.decode(data);
        } catch (RuntimeException e) {
            throw new IOException("base64 decoding failed: " + e.getMessage());
        }
    }
}
