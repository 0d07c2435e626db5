/*
 * Abstract base for building a PIN block from two text blocks. A subclass fills block A and block
 * B as text in hex or Base64, and makePinBlock combines them. The shared helpers turn that text
 * into bytes and XOR two byte arrays of equal length.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.crypto.util.Base64;

public abstract class PinBlockProcessor {

    public abstract byte[] makePinBlock(String cid, byte[] pinBlock, int blockLength);

    abstract String fillBlockA(String pin, int blockLen);

    abstract String fillBlockB(String cid, int blockLen);


    byte[] xor(byte[] bs1, byte[] bs2) {
        // Both blocks must decode to the same byte length, otherwise the XOR stops here with an
        // exception rather than truncating.
        if (bs1.length != bs2.length) {
            final String lenStr = bs1.length + ":" + bs2.length;
            throw new RuntimeException("xor error : length of tow byte array not same: " + lenStr);
        }
        byte[] ret = new byte[bs1.length];
        for (int i = 0; i < bs1.length; i++) {
            // Each output byte is the XOR of the two input bytes, and the cast keeps the low 8
            // bits.
            ret[i] = (byte) ((0xff & bs1[i]) ^ (0xff & bs2[i]) & 0xff);
        }
        return ret;
    }

    byte[] b64orHEX2Binary(String str) {
        // hex first
        try {
            // Hex is tried first: "0A1F" gives {0x0A, 0x1F}, and with an odd length the last
            // character is ignored. A pair that is not hex makes parseInt throw, so decoding falls
            // back to Base64.
            byte[] bs = new byte[str.length() / 2];
            for (int i = 0; i < bs.length; i++) {
                String num = str.substring(i * 2, i * 2 + 2);
                bs[i] = (byte) (Integer.parseInt(num, 16) & 0xff);
            }
            return bs;
        } catch (Exception ignore) {

        }
        // then base64
        return Base64.decode(str);
    }
}
