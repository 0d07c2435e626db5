package cn.com.brivotia.netsign.der.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Building and reading DER elements on byte arrays: tag-length-value encoding, element heads,
 * OIDs, times, and the comparisons used to find a signer's certificate.
 */
public class DERUtil {

    /**
     * The element tag || length || data.
     */
    public static byte[] generateDERCode(int tag, byte[] data) {
        return generateDERCode(tag, data, data.length);
    }

    /**
     * The head of an element of tag whose value is length bytes long, followed by data (which may
     * be only the start of the value, or nothing).
     */
    public static byte[] generateDERCode(int tag, byte[] data, int length) {
        byte[] len = encodeLength(length);
        byte[] bs = new byte[1 + len.length + data.length];
        bs[0] = (byte) tag;
        System.arraycopy(len, 0, bs, 1, len.length);
        System.arraycopy(data, 0, bs, 1 + len.length, data.length);
        return bs;
    }

    private static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[] { (byte) length };
        }
        byte[] bs = generateBytes(length);
        byte[] len = new byte[1 + bs.length];
        len[0] = (byte) (0x80 | bs.length);
        System.arraycopy(bs, 0, len, 1, bs.length);
        return len;
    }

    /**
     * Big-endian bytes of i without leading zero bytes (at least one byte).
     */
    private static byte[] generateBytes(int i) {
        int n = 1;
        while (n < 4 && (i >>> (8 * n)) != 0) {
            n++;
        }
        byte[] bs = new byte[n];
        for (int j = n - 1; j >= 0; j--) {
            bs[j] = (byte) i;
            i >>>= 8;
        }
        return bs;
    }

    /**
     * The arrays one after another.
     */
    public static byte[] connect(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++) {
            out.write(parts[i], 0, parts[i].length);
        }
        return out.toByteArray();
    }

    /**
     * Unsigned big-endian value of up to four bytes.
     */
    public static int generateInt(byte[] bs) {
        int result = 0;
        for (int i = 0; i < bs.length; i++) {
            result = (result << 8) | (bs[i] & 0xff);
        }
        return result;
    }

    /**
     * The head of the element at offset, or null when der holds no complete head there. The length
     * may run past the end of der.
     */
    public static DERHead parseDERHead(byte[] der, int offset) {
        return parseDERHead(der, offset, false);
    }

    /**
     * As parseDERHead(der, offset); when check is true, also null when the value runs past the
     * end of der.
     */
    public static DERHead parseDERHead(byte[] der, int offset, boolean check) {
        if (der == null || offset < 0 || offset + 2 > der.length) {
            return null;
        }
        int first = der[offset + 1] & 0xff;
        byte[] length;
        int lengthInt;
        if (first < 0x80) {
            length = new byte[] { (byte) first };
            lengthInt = first;
        } else {
            int n = first & 0x7f;
            if (n == 0 || n > 4 || offset + 2 + n > der.length) {
                return null;
            }
            length = new byte[1 + n];
            System.arraycopy(der, offset + 1, length, 0, length.length);
            lengthInt = generateInt(Arrays.copyOfRange(length, 1, length.length));
            if (lengthInt < 0) {
                return null;
            }
        }
        DERHead head = new DERHead(der[offset], length, lengthInt);
        if (check && (long) offset + head.getLengthOfHead() + lengthInt > der.length) {
            return null;
        }
        return head;
    }

    /**
     * The value of the element seg holds, as a segment.
     */
    public static DERSegment skipHead(DERSegment seg, boolean check) {
        return seg.getInnerDERSegment(check);
    }

    /**
     * The value bytes of the first element in der.
     */
    public static byte[] getDERInnerData(byte[] der) {
        DERHead head = parseDERHead(der, 0, true);
        return Arrays.copyOfRange(der, head.getLengthOfHead(), head.getLengthOfHead() + head.getLengthInt());
    }

    /**
     * The value bytes of the index-th element (counting from 1) of the elements laid one after
     * another in der.
     */
    public static byte[] getDERInnerData(byte[] der, int index) {
        int offset = 0;
        for (int i = 1; i < index; i++) {
            DERHead head = parseDERHead(der, offset, true);
            offset += head.getLengthOfHead() + head.getLengthInt();
        }
        DERHead head = parseDERHead(der, offset, true);
        int start = offset + head.getLengthOfHead();
        return Arrays.copyOfRange(der, start, start + head.getLengthInt());
    }

    /**
     * Same serial number; two nulls count as the same.
     */
    public static boolean equalsSN(BigInteger sn1, BigInteger sn2) {
        return sn1 == null ? sn2 == null : sn1.equals(sn2);
    }

    /**
     * Same DER encoding of a name.
     */
    public static boolean equalsDN(byte[] dn1, byte[] dn2) {
        return Arrays.equals(dn1, dn2);
    }

    /**
     * The content octets of an OBJECT IDENTIFIER, e.g. "1.2.840.113549" gives 2A 86 48 86 F7 0D.
     */
    public static byte[] oid2ASN1(String oid) {
        String[] arcs = oid.trim().split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
        writeArc(out, first);
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, new BigInteger(arcs[i]));
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int b = arc.shiftRight(7 * i).intValue() & 0x7f;
            out.write(i > 0 ? b | 0x80 : b);
        }
    }

    /**
     * Dotted text of the content octets of an OBJECT IDENTIFIER; inverse of oid2ASN1.
     */
    public static String ASN12OID(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < bs.length; i++) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(bs[i] & 0x7f));
            if ((bs[i] & 0x80) == 0) {
                if (first) {
                    int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                    sb.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
                    first = false;
                } else {
                    sb.append('.').append(arc);
                }
                arc = BigInteger.ZERO;
            }
        }
        return sb.toString();
    }

    /**
     * A GeneralizedTime element (UTC, whole seconds) for the time in milliseconds.
     */
    public static byte[] date2ASN1(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return generateDERCode(0x18, f.format(new Date(time)).getBytes());
    }

    /**
     * The time in the content octets of a GeneralizedTime (yyyyMMddHHmmssZ) or UTCTime
     * (yyMMddHHmmssZ).
     */
    public static Date ASN12Date(byte[] bs) throws ParseException {
        String s = new String(bs);
        SimpleDateFormat f = new SimpleDateFormat(s.length() == 13 ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // two-digit years fall in 1950-2049: the window starts at 1950-01-01T00:00:00Z
        f.set2DigitYearStart(new Date(-7305L * 24 * 60 * 60 * 1000));
        return f.parse(s);
    }
}
