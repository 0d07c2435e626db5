/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.math.ec.ECFieldElement (BouncyCastle-style API,
 * reached through ECPoint.getX()/getY()): a field element of BouncyCastle 1.78.
 */
package cn.com.brivotia.jcajce.math.ec;

import java.math.BigInteger;

public class ECFieldElement {

    private final org.bouncycastle.math.ec.ECFieldElement e;

    ECFieldElement(org.bouncycastle.math.ec.ECFieldElement e) {
        this.e = e;
    }

    public BigInteger toBigInteger() {
        return e.toBigInteger();
    }

    public String toString() {
        return e.toString();
    }
}
