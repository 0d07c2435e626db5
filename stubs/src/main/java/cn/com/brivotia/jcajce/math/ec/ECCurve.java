/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.math.ec.ECCurve (old BouncyCastle-style API): a
 * curve of BouncyCastle 1.78; Fp(q, a, b) is a prime-field curve.
 */
package cn.com.brivotia.jcajce.math.ec;

import java.math.BigInteger;

public abstract class ECCurve {

    final org.bouncycastle.math.ec.ECCurve curve;

    ECCurve(org.bouncycastle.math.ec.ECCurve curve) {
        this.curve = curve;
    }

    /** The point (x, y); the compression flag of the old API only affected encoding. */
    public ECPoint createPoint(BigInteger x, BigInteger y, boolean withCompression) {
        return new ECPoint(curve.createPoint(x, y));
    }

    public static class Fp extends ECCurve {
        public Fp(BigInteger q, BigInteger a, BigInteger b) {
            super(new org.bouncycastle.math.ec.ECCurve.Fp(q, a, b, null, null));
        }
    }
}
