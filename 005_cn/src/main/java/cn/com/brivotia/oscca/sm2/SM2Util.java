/*
 * Provides helpers for SM2 elliptic-curve work over one fixed prime curve. It holds the curve
 * constants and computes the SM3-based Z value that binds a signer's id and public key to the
 * curve. It converts points between ECPoint and 64, 65 or 33-byte octet strings, and converts
 * signatures between raw 64-byte r || s and a DER SEQUENCE of two INTEGERs. Compressed points are
 * rebuilt by getY, which takes a square root of x^3 + ax + b mod p in getBeta and picks the root
 * whose parity matches the 02/03 prefix. Both getZA and octect2point use that path. All methods
 * are static and share only the static final curve fields.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;
import cn.com.brivotia.jcajce.asn1.DERInteger;
import cn.com.brivotia.jcajce.math.ec.ECCurve;
import cn.com.brivotia.jcajce.math.ec.ECPoint;
import cn.com.brivotia.jcajce.util.BigIntegers;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.math.BigInteger;

public class SM2Util {
    public static final int SM2_SIZE = 32;

    /**
     * gmp, gma and gmb are passed to ECCurve.Fp as the field prime and the a and b coefficients;
     * getBeta also reduces modulo gmp, and getZA hashes gma and gmb.
     */
    public static final BigInteger gmp = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);

    public static final BigInteger gma = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);

    public static final BigInteger gmb = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);

    public static final ECCurve gmec256 = new ECCurve.Fp(gmp, gma, gmb);

    public static final BigInteger gmgx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);

    public static final BigInteger gmgy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    public static final ECPoint gmg = gmec256.createPoint(SM2Util.gmgx, SM2Util.gmgy, false);

    public static final BigInteger gmn = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",16);



    /**
     * Builds ENTL || id || a || b || gx || gy || public x || public y and returns its SM3 digest.
     * The buffer always reserves 64 bytes for the public coordinates, whatever encoding is passed;
     * e.g. a 16-byte id gives 2 + 16 + 128 + 64 = 210 bytes.
     */
    public static byte[] getZA(byte[] id, byte[]pubkey) {
        //32byte a b gx gy fixed, 64byte pub
        byte[] msg = new byte[2 + id.length + 32 + 32 + 32 + 32 + 64];
        int pos = 0;
        System.arraycopy(getENTLa(id), 0, msg, pos, 2);
        pos += 2;
        System.arraycopy(id, 0, msg, pos, id.length);
        pos += id.length;
        // Each constant is copied with a fixed length of 32, so its unsigned encoding must be
        // exactly 32 bytes.
        System.arraycopy(BigIntegers.asUnsignedByteArray(gma), 0, msg, pos, 32);
        pos += 32;
        System.arraycopy(BigIntegers.asUnsignedByteArray(gmb), 0, msg, pos, 32);
        pos += 32;
        System.arraycopy(BigIntegers.asUnsignedByteArray(gmgx), 0, msg, pos, 32);
        pos += 32;
        System.arraycopy(BigIntegers.asUnsignedByteArray(gmgy), 0, msg, pos, 32);
        pos += 32;
        if (pubkey.length == 64) {// pub with no 04 prifix
            System.arraycopy(pubkey, 0, msg, pos, pubkey.length);
        }
        else if (pubkey.length == 65) { //pub with  04 prifix
            System.arraycopy(pubkey, 1, msg, pos, 64);
        }
        else if (pubkey.length == 33) { //compress pub with 02 or 03 prefix
            // A 33-byte compressed key carries only x, so y is recovered from x and the prefix
            // byte through getY and left-padded to 32 bytes.
            System.arraycopy(pubkey, 1, msg, pos, 32);
            pos += 32;
            int yb = pubkey[0];
            // Clearing the prefix of a copy lets the whole array be read as x; the caller's array
            // is left unchanged.
            pubkey = pubkey.clone();
            pubkey[0] = 0;
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, getY(new BigInteger(1, pubkey), yb)), 0,
                             msg, pos, 32);
        }
        CryptoUtil.debug("tbd2", msg);
        return SM3.SM3Digest(msg);
    }

    /**
     * Returns a square root of alpha = x^3 + a*x + b mod p, or null when the branch taken finds
     * none. rs[0] is p / 8 and rs[1] is p mod 8, so the exponents are written in terms of that
     * quotient q.
     */
    private static BigInteger getBeta(BigInteger x) {
        BigInteger beta = null;
        BigInteger alpha = ( (x.modPow(new BigInteger("3"), gmp)).add(gma.multiply(x)).add(gmb))
            .mod(gmp);
        BigInteger[] rs = gmp.divideAndRemainder(new BigInteger("8"));
        int reminder = rs[1].intValue();
        // square root of alpha mod p, only for p mod 8 in 5/6/7
        switch (reminder) {
        case 5:
            int z = alpha.modPow(rs[0].add(rs[0]).add(BigInteger.ONE), gmp).intValue();
            switch (z) {
            case 1:
                beta = alpha.modPow(rs[0].add(BigInteger.ONE), gmp);
                break;
            case -1:
                beta = alpha.add(alpha);
                beta = beta.multiply( (beta.add(beta)).modPow(rs[0], gmp));
                break;
            default:
                return null;
            }
            break;
        case 6:
        case 7:
            // With p = 8q + 7, (p + 1) / 4 = 2q + 2, which is (q + 1) shifted left by one. The
            // squaring check then rejects an x whose alpha has no square root.
            beta  = alpha.modPow(rs[0].add(BigInteger.ONE).shiftLeft(1), gmp); // (p + 1) / 4
            if ((beta.multiply(beta).mod(gmp)).compareTo(alpha) != 0) {
                return null;
            }
            break;
        // For any other remainder beta stays null, so callers receive null.
        default:
            break;
        }
        return beta;
    }

    /**
     * ypb is the compressed prefix, 02 or 03, which is compared as 0 or 1 with the low bit of y.
     * On a mismatch, p - y is returned instead.
     */
    static BigInteger getY(BigInteger x, int ypb) {
        BigInteger y = getBeta(x);
        if (y == null) {
            return null;
        }
        // The low bit of y is read from the last byte of its unsigned big-endian encoding; e.g.
        // prefix 03 needs that bit to be 1 for y to be kept.
        byte[] yb = BigIntegers.asUnsignedByteArray(y);
        if ( (yb[yb.length - 1] & 1) == (ypb - 2)) {
            return y;
        }
        else {
            return gmp.add(y.negate());
        }
    }

    /**
     * Encodes the point as 65 bytes 04 || x || y, with each coordinate right-aligned in its
     * 32-byte slot; a 31-byte x lands at offset 2 and leaves pb[1] zero. Returns null if a
     * coordinate needs more than 32 bytes.
     */
    public static byte[] point2octect(ECPoint p) {
        byte[] pb = new byte[65];
        pb[0] = 0x04;
        byte[] tmpib = new byte[32];
        tmpib = BigIntegers.asUnsignedByteArray(p.getX().toBigInteger());
        if (tmpib.length > 32) {
            return null; //bad x
        }
        System.arraycopy(tmpib, 0, pb, 33 - tmpib.length, tmpib.length);
        tmpib = BigIntegers.asUnsignedByteArray(p.getY().toBigInteger());
        if (tmpib.length > 32) {
            return null; //bad y
        }
        System.arraycopy(tmpib, 0, pb, 65 - tmpib.length, tmpib.length);
        return pb;
    }

    /**
     * Each coordinate is left-padded to 32 bytes; x and y must each hold at least 32 bytes.
     */
    public static void point2octect(ECPoint p, byte[] x, byte[] y) {
        //assume x,y with fixed 32 bytes
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, p.getX().toBigInteger()), 0, x, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, p.getY().toBigInteger()), 0, y, 0, 32);

    }

    /**
     * Accepts 64 bytes x || y, 65 bytes 04 || x || y, or 33 bytes prefix || x. Any other length, a
     * 65-byte input without 04, or an x with no square root gives null.
     */
    public static ECPoint octect2point(byte[] pb) {

        byte[] x = new byte[32];
        byte[] y = new byte[32];

        switch (pb.length) {
        case 64:
            //04 prefix forgot
            System.arraycopy(pb, 0, x, 0, 32);
            System.arraycopy(pb, 32, y, 0, 32);
            break;
        case 65:
            if (pb[0] != 0x04) {
                return null; //need 04 prefix
            }
            System.arraycopy(pb, 1, x, 0, 32);
            System.arraycopy(pb, 33, y, 0, 32);
            break;
        case 33:
            System.arraycopy(pb, 1, x, 0, 32);
            BigInteger kx = new BigInteger(1, x);
            BigInteger ky = getY(kx, pb[0]);
            if (ky == null) {
                return null;
            }
            return gmec256.createPoint(kx, ky, false);
        default:
            return null;
        }
        return gmec256.createPoint(new BigInteger(1, x), new BigInteger(1, y), false);
    }

    /**
     * ENTL is the id length in bits as two big-endian bytes; a 16-byte id gives 128 bits, i.e. 00
     * 80. Only the low 16 bits are kept, so ids of 8192 bytes or more wrap.
     */
    static byte[] getENTLa(byte[] id) {
        byte[] la = new byte[2];
        int entlena = id.length * 8;
        la[1] = (byte) (entlena & 0xff);
        la[0] = (byte) ( (entlena >> 8) & 0xff);
        return la;
    }

    /**
     * DER-encodes SEQUENCE { INTEGER r, INTEGER s } with tags 2 and 0x30. toByteArray is two's
     * complement, so a value with its top bit set keeps a leading zero byte (33 bytes), while
     * shorter values are left-padded to 32.
     */
    public static byte[] derEncode(BigInteger r, BigInteger s) {
        byte[] rb = fillBytes(r.toByteArray(), 32);
        rb = DERUtil.generateDERCode(2, rb);
        byte[] sb = fillBytes(s.toByteArray(), 32);
        sb = DERUtil.generateDERCode(2, sb);
        byte[] all = DERUtil.connect(rb, sb);
        all = DERUtil.generateDERCode(0x30, all);
        return all;
    }

    /**
     * Left-pads with zeros up to length; an array already at least that long is returned as the
     * same object. E.g. 30 bytes padded to 32 start with two zero bytes.
     */
    public static byte[] fillBytes(byte[] src, int length) {
        if (src == null) {
            return null;
        }
        if (src.length >= length) {
            return src;
        }
        byte[] dest = new byte[length];
        System.arraycopy(src, 0, dest, dest.length - src.length, src.length);
        return dest;
    }

    /**
     * Reads a DER SEQUENCE whose first two elements are INTEGERs and returns {r, s}. On an
     * IOException the trace is printed and null is returned.
     */
    public static BigInteger[] derDecode(byte[] encoding) {
        try {
                ASN1Sequence s = (ASN1Sequence)ASN1Object.fromByteArray(
                        encoding);
                return new BigInteger[] {
                    ( (DERInteger)s.getObjectAt(0)).getValue(),
                    ( (DERInteger)s.getObjectAt(1)).getValue()};
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return null;

    }

    /**
     * Produces the big-endian 4-byte form of x; e.g. 258 gives 00 00 01 02. The unsigned shifts
     * make a negative value yield its two's complement bytes.
     */
    public static byte[] I2OSP(int x) {
        byte[] result = new byte[4];
        result[0] = (byte) (x >>> 24);
        result[1] = (byte) (x >>> 16);
        result[2] = (byte) (x >>> 8);
        result[3] = (byte) (x);
        return result;
    }

    /**
     * Normalizes a signature to a DER SEQUENCE of two INTEGERs. It recognizes raw r || s in 64
     * bytes, the same with one leading 00 (65 bytes), each half as 00 plus 32 bytes (66 bytes), or
     * existing DER starting with 0x30. Null, empty and any other input come back unchanged.
     */
    public static byte[] formatSignature2Seq(byte[] signed, boolean usingUnsignedInt) {
        if (signed == null || signed.length == 0) {
            return signed;
        }
        ConsoleLogger.logBinary("formatSignature2Seq", signed);
        byte[] all;
        byte[] r = null;
        byte[] s = null;
        if (signed.length == 64) { // raw r/s with no size
            r = new byte[32];
            System.arraycopy(signed, 0, r, 0, 32);
            s = new byte[32];
            System.arraycopy(signed, 32, s, 0, 32);
        }
        else if (signed.length == 65 && signed[0] == 0x00) { // raw with 00 heading
            r = new byte[32];
            System.arraycopy(signed, 1, r, 0, 32);
            s = new byte[32];
            System.arraycopy(signed, 33, s, 0, 32);
        }
        else if (signed.length == 66 && signed[0] == 0x00 && signed[33] == 0x00) { //raw in 33 byte
            r = new byte[32];
            System.arraycopy(signed, 1, r, 0, 32);
            s = new byte[32];
            System.arraycopy(signed, 34, s, 0, 32);
        }
        else if (signed[0] == 0x30) {
            // 70 bytes is 2 for the sequence header plus twice 2 + 32, i.e. both INTEGERs are
            // exactly 32 bytes, so unsigned mode keeps the input as it is.
            if (usingUnsignedInt == true && signed.length == 70) {
                return signed;
            }
            DERSegment ds;
            try {
                ds = new DERSegment(signed);
                ds = ds.getInnerDERSegment();
                r = ds.nextDERSegment().getInnerData();
                s = ds.nextDERSegment().getInnerData();
                r = fillBytes(r, 32);
                s = fillBytes(s, 32);
            }
            catch (Exception e) {
                e.printStackTrace();
                return signed;
            }
        }
        else {
            return signed;
        }
        // Both halves pass through formatInteger before re-encoding, which decides whether a sign
        // byte is added or removed.
        r = formatInteger(r, 32, usingUnsignedInt);
        s = formatInteger(s, 32, usingUnsignedInt);

        byte[] rb = DERUtil.generateDERCode(2, r);
        byte[] sb = DERUtil.generateDERCode(2, s);
        all = DERUtil.connect(rb, sb);
        all = DERUtil.generateDERCode(0x30, all);
        return all;

    }

    /**
     * In unsigned mode, leading zero bytes are stripped only while the array is longer than
     * baseLength; e.g. 33 bytes 00 9A … become 32 bytes 9A …, but a longer array with a nonzero
     * first byte is returned unchanged. In signed mode a 00 is prepended when the first byte has
     * its top bit set, so the DER INTEGER reads as positive; e.g. 32 bytes starting 0x80 become
     * 33.
     */
    public static byte[] formatInteger(byte[] src, int baseLength, boolean usingUnsignedInteger) {
        if (src == null) {
            return null;
        }
        if (usingUnsignedInteger) {
            if (src.length <= baseLength) {
                return src;
            }
            byte[] tmp;
            while (src[0] == 0 && src.length > baseLength) {
                tmp = new byte[src.length - 1];
                System.arraycopy(src, 1, tmp, 0, tmp.length);
                src = tmp;
            }
            return src;
        }
        else {
            if ( (src[0]) < 0) {
                byte[] tmp = new byte[src.length + 1];
                tmp[0] = 0;
                System.arraycopy(src, 0, tmp, 1, src.length);
                return tmp;
            }
            else {
                return src;
            }
        }
    }


    /**
     * Converts a signature to raw 64-byte r || s. 64 bytes are returned as they are, 65 bytes
     * starting with 00 lose that byte, and DER input is parsed. Other input and parse failures
     * return the argument unchanged.
     */
    public static byte[] formatSignature2RAW(byte[] signed) {
        if (signed == null || signed.length == 0) {
            return signed;
        }
        ConsoleLogger.logBinary("formatSignature2raw", signed);
        
        byte[] r = null;
        byte[] s = null;
        if (signed.length == 64) { // raw r/s with no size
            return signed;
        }
        else if (signed.length == 65 && signed[0] == 0x00) { // raw with 00 heading
            byte[] tmp = new byte[64];
            System.arraycopy(signed, 1, tmp, 0, 64);
            return tmp;
        }
        else if (signed[0] == 0x30) {
            DERSegment ds;
            try {
                ds = new DERSegment(signed);
                ds = ds.getInnerDERSegment();
                r = ds.nextDERSegment().getInnerData();
                s = ds.nextDERSegment().getInnerData();
                r = fillBytes(r, 32);
                // A 33-byte INTEGER that carries a 00 sign byte is cut to its last 32 bytes, so
                // each half fills exactly 32 bytes of the result.
                if (r.length > 32) {
                    byte[] tmp = new byte[32];
                    System.arraycopy(r, r.length - 32, tmp, 0, 32);
                    r = tmp;
                }
                s = fillBytes(s, 32);
                if (s.length > 32) {
                    byte[] tmp = new byte[32];
                    System.arraycopy(s, s.length - 32, tmp, 0, 32);
                    s = tmp;
                }
                return DERUtil.connect(r, s);
            }
            catch (Exception e) {
                e.printStackTrace();
                return signed;
            }
        }
        else {
            return signed;
        }
    }

}
