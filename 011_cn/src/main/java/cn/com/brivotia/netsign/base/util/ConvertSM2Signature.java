/*
 * Converts an SM2 signature between a DER SEQUENCE of two INTEGERs and the raw 64-byte r‖s form.
 * convert checks its option strings, then tries the DER parse. If that returns null, it falls back
 * to splitting a raw 64-byte input. It then rebuilds the result in the requested layout. The
 * padding and integer options only shape DER output; raw output is always two 32-byte halves.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;

public class ConvertSM2Signature {

    /**
     * These option values are matched with equals, so callers must pass exactly these strings;
     * anything else makes convert throw.
     */
    public static final String ASN1 = "ASN1";
    public static final String NOASN1 = "NOASN1";
    public static final String FILLED = "FILLED";
    public static final String NOFILLED = "NOFILLED";
    public static final String INTEGER = "INTEGER";
    public static final String NOINTEGER = "NOINTEGER";

    /**
     * @param SM2Signature orignal SM2Signature
     * @return Converted SM2Signature
     * @throws IOException 当输入type不再给定范围内时抛出异常
     */
    public static byte[] convert(byte[] SM2Signature) throws IOException {
        // Defaults produce DER output with 32-byte-padded values and a sign byte added where
        // needed.
        return ConvertSM2Signature.convert(SM2Signature, ASN1, FILLED, INTEGER);
    }

    /**
     * @param SM2Signature orignal SM2Signature
     * @param toPacking    Need to convert to packet type
     * @param toPadding    Need to convert to whether to fill the type
     * @return Converted SM2Signature
     * @throws IOException 当输入type不再给定范围内时抛出异常
     */
    public static byte[] convert(byte[] SM2Signature, String toPacking, String toPadding, String toIntegerType) throws IOException {
        // All three options are checked up front, even when NOASN1 makes padding and integer type
        // irrelevant.
        if (!ASN1.equals(toPacking) && !NOASN1.equals(toPacking))
            throw new IOException(" toPacking input error : " + toPacking);
        if (!FILLED.equals(toPadding) && !NOFILLED.equals(toPadding))
            throw new IOException(" toPadding input error : " + toPadding);
        if (!INTEGER.equals(toIntegerType) && !NOINTEGER.equals(toIntegerType))
            throw new IOException(" toIntegerType input error : " + toIntegerType);

        ConsoleLogger.logBinary("SM2Signature", SM2Signature);
        ConsoleLogger.logString("toPacking ", toPacking);
        ConsoleLogger.logString("toPadding ", toPadding);
        ConsoleLogger.logString("toIntegerType ", toIntegerType);

        // A null result means the input was not read as DER. The raw parse then accepts only
        // exactly 64 bytes, so any other failing input ends in an IOException.
        byte[][] rs = parseAsn1SM2Signature(SM2Signature);
        if (rs == null) {
            rs = parseRawSM2Signature(SM2Signature);
        }

        if (ASN1.equals(toPacking)) {
            return genAsn1SM2Signature(rs[0], rs[1], toPadding, toIntegerType);
        } else {
            return genRawSM2Signature(rs[0], rs[1]);
        }
    }

    private static byte[][] parseRawSM2Signature(byte[] SM2Signature) throws IOException {
        if (SM2Signature.length != 64) {
            throw new IOException("SM2Signature parameter length error, SM2Signature length : " + SM2Signature.length);
        }
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(SM2Signature, 0, r, 0, 32);
        System.arraycopy(SM2Signature, 32, s, 0, 32);
        return new byte[][]{r, s};
    }

    private static byte[][] parseAsn1SM2Signature(byte[] SM2Signature) {
        byte[] r = null;
        byte[] s = null;
        try {
            // Inputs of 64 bytes or fewer are never treated as DER, so a raw signature whose r
            // starts with 0x30 is not misparsed. An empty array throws here, is caught below, and
            // returns null.
            if (SM2Signature[0] != 0x30 || SM2Signature.length <= 64) {
                throw new IOException("Not a der encoded sm2 signature");
            }
            DERSegment derSignature = new DERSegment(SM2Signature);
            derSignature = derSignature.getInnerDERSegment();
            r = derSignature.nextDERSegment().getInnerData();
            s = derSignature.nextDERSegment().getInnerData();
        } catch (Exception e) {
            ConsoleLogger.logString("parse asn1 SM2Signature failed ", e.getMessage());
            return null;
        }
        return new byte[][]{r, s};
    }

    /**
     * dataCopy forces each value to 32 bytes, so a 33-byte r like 00 81… drops its leading zero
     * and a 31-byte r gains one.
     */
    private static byte[] genRawSM2Signature(byte[] r, byte[] s) {
        byte[] r32 = new byte[32];
        byte[] s32 = new byte[32];
        dataCopy(r, r32);
        r = r32;
        dataCopy(s, s32);
        s = s32;

        return connectByteArray(new byte[][]{r, s});
    }

    private static byte[] genAsn1SM2Signature(byte[] r, byte[] s, String padding, String integerID) {
        if (FILLED.equals(padding)) {
            byte[] r32 = new byte[32];
            byte[] s32 = new byte[32];
            dataCopy(r, r32);
            r = r32;
            dataCopy(s, s32);
            s = s32;
        } else {
            // NOFILLED removes every leading zero byte, giving the shortest form before the sign
            // check below.
            while (r[0] == 0) {
                byte[] tmp = new byte[r.length - 1];
                System.arraycopy(r, 1, tmp, 0, tmp.length);
                r = tmp;
            }

            while (s[0] == 0) {
                byte[] tmp = new byte[s.length - 1];
                System.arraycopy(s, 1, tmp, 0, tmp.length);
                s = tmp;
            }
        }

        // 判断r、s 是否是负数，若是，加00
        if (integerID.equals(INTEGER)) {
            // Java bytes are signed, so a negative first byte means its high bit is set. For an r
            // starting 0x81, the 00 prefix makes it 33 bytes and keeps the DER INTEGER positive.
            if (r[0] < 0) {
                byte[] tmp = new byte[r.length + 1];
                tmp[0] = 0;
                System.arraycopy(r, 0, tmp, 1, r.length);
                r = DERUtil.generateDERCode(0x02, tmp);
            } else {
                r = DERUtil.generateDERCode(0x02, r);
            }
            if (s[0] < 0) {
                byte[] tmp = new byte[s.length + 1];
                tmp[0] = 0;
                System.arraycopy(s, 0, tmp, 1, s.length);
                s = DERUtil.generateDERCode(0x02, tmp);
            } else {
                s = DERUtil.generateDERCode(0x02, s);
            }
        } else {
            // Here the bytes are wrapped as INTEGER with no sign byte added, even when the high
            // bit is set.
            r = DERUtil.generateDERCode(0x02, r);
            s = DERUtil.generateDERCode(0x02, s);
        }

        // The two encoded INTEGERs are joined in r, s order and wrapped in a SEQUENCE (tag 0x30).
        return DERUtil.generateDERCode(0x30, connectByteArray(new byte[][]{r, s}));
    }

    /**
     * Right-aligns from into to. A longer source keeps its last to.length bytes. A shorter one
     * lands at the end, and the new array's default zeros pad the front.
     */
    private static void dataCopy(byte[] from, byte[] to) {
        if (from.length >= to.length) {
            System.arraycopy(from, from.length - to.length, to, 0, to.length);
        } else {
            System.arraycopy(from, 0, to, to.length - from.length, from.length);
        }
    }

    /**
     * The first pass sums the lengths so the output array can be sized once before copying.
     */
    private static byte[] connectByteArray(byte[][] data) {
        int len = 0;
        for (int i = 0; i < data.length; i++) {
            len += data[i].length;
        }
        byte[] tmp = new byte[len];

        int off = 0;
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, tmp, off, data[i].length);
            off += data[i].length;
        }
        return tmp;
    }


    /**
     * The sample DER has a 32-byte r starting 00 81 and a 33-byte s starting 00 94. Under the
     * defaults, r passes FILLED unchanged and keeps its zero. s is trimmed to 32 bytes starting
     * 0x94, then regains 00 in the INTEGER step. The connectByteArray result is discarded.
     */
    public static void main(String[] args) throws Exception {
        byte[] r = Utils.hexString2ByteArray("0081c0866c971657cc90114d993e39f2f63b88e0d79ddc999c1ebc3322560fdc");
        byte[] s = Utils.hexString2ByteArray("94e05ae045271c534b8a35a5a1c9bf909d192fbdd1f31e1b6dc94d9d0ff47d22");
        connectByteArray(new byte[][]{r, s});

        byte[] asn1 = Utils.hex2byte("304502200081c0866c971657cc90114d993e39f2f63b88e0d79ddc999c1ebc3322560fdc02210094e05ae045271c534b8a35a5a1c9bf909d192fbdd1f31e1b6dc94d9d0ff47d22");
        byte[] res = convert(asn1);
        System.out.println(Utils.toHexString(res));
    }
}
