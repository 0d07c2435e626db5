/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.math.ec.ECPoint (old BouncyCastle-style API):
 * a point of BouncyCastle 1.78, kept in affine form so getX()/getY() give the affine coordinates.
 */
package cn.com.brivotia.jcajce.math.ec;

import java.math.BigInteger;

public class ECPoint {

    private final org.bouncycastle.math.ec.ECPoint p;

    public ECPoint(org.bouncycastle.math.ec.ECPoint p) {
        this.p = p.normalize();
    }

    /** The BouncyCastle point behind this one. */
    org.bouncycastle.math.ec.ECPoint getBCPoint() {
        return p;
    }

    public ECPoint multiply(BigInteger k) {
        return new ECPoint(p.multiply(k));
    }

    public ECFieldElement getX() {
        return p.isInfinity() ? null : new ECFieldElement(p.getAffineXCoord());
    }

    public ECFieldElement getY() {
        return p.isInfinity() ? null : new ECFieldElement(p.getAffineYCoord());
    }

    public boolean isInfinity() {
        return p.isInfinity();
    }

    public boolean equals(Object o) {
        return o instanceof ECPoint && p.equals(((ECPoint) o).p);
    }

    public int hashCode() {
        return p.hashCode();
    }
}
