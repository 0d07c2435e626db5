/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.JPECPoint: a point of the SM2 curve
 * for the package's Jacobian-projective arithmetic; Fp(point) takes a BouncyCastle 1.78 point
 * (such as SM24Enc.gmg), whose arithmetic it hands on to.
 */
package cn.com.brivotia.oscca.encryption;

import org.bouncycastle.math.ec.ECPoint;

public abstract class JPECPoint {

    final ECPoint point;

    JPECPoint(ECPoint point) {
        this.point = point;
    }

    public static class Fp extends JPECPoint {
        public Fp(ECPoint point) {
            super(point);
        }
    }
}
