package cn.com.brivotia.netsign.crypto.util;

/**
 * Base64 text form used across NetSign: encode gives a String without line breaks, decode takes
 * text or its bytes. Line breaks and other whitespace inside the input are ignored.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // Standard alphabet with '=' padding on a single line.
        return org.bouncycastle.util.encoders.Base64.toBase64String(data);
    }

    public static byte[] decode(String data) {
        // Characters outside the alphabet make Bouncy Castle throw a DecoderException.
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
