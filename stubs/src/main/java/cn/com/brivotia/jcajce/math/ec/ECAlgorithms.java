/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.math.ec.ECAlgorithms (BouncyCastle-style API):
 * a*P + b*Q by BouncyCastle 1.78's ECAlgorithms.
 */
package cn.com.brivotia.jcajce.math.ec;

import java.math.BigInteger;

public class ECAlgorithms {

    public static ECPoint sumOfTwoMultiplies(ECPoint p, BigInteger a, ECPoint q, BigInteger b) {
        return new ECPoint(org.bouncycastle.math.ec.ECAlgorithms.sumOfTwoMultiplies(p.getBCPoint(), a,
                q.getBCPoint().getCurve() == p.getBCPoint().getCurve() ? q.getBCPoint()
                        : p.getBCPoint().getCurve().importPoint(q.getBCPoint()), b));
    }
}
