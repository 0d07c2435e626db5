/*
 * Stand-in for the maker's cn.com.brivotia.math.ec.ECFieldElement (old BouncyCastle-style API): an
 * element of a prime field; Fp(q, x) is x mod q.
 */
package cn.com.brivotia.math.ec;

import java.math.BigInteger;

public abstract class ECFieldElement {

    public abstract BigInteger toBigInteger();

    public static class Fp extends ECFieldElement {
        private final BigInteger q;
        private final BigInteger x;

        public Fp(BigInteger q, BigInteger x) {
            this.q = q;
            this.x = x.mod(q);
        }


        public BigInteger toBigInteger() {
            return x;
        }
    }
}
