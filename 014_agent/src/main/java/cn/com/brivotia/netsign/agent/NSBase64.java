package cn.com.brivotia.netsign.agent;

/**
 * Base64 of the CCB agent (log lines, the native signer's results): text without line breaks.
 */
public class NSBase64 {

    public static String encode(byte[] bs) {
        // Basic encoder: padded, with no line breaks.
        return java.util.Base64.getEncoder().encodeToString(bs);
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String b64) {
        // Bad padding still throws IllegalArgumentException.
        return java.util.Base64.getMimeDecoder().decode(b64);
    }
}
