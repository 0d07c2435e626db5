/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.util.BigIntegers (BouncyCastle-style API):
 * BouncyCastle 1.78's BigIntegers.asUnsignedByteArray.
 */
package cn.com.brivotia.jcajce.util;

import java.math.BigInteger;

public class BigIntegers {

    protected BigIntegers() {
    }

    /** The value's magnitude without a leading sign byte. */
    public static byte[] asUnsignedByteArray(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value);
    }

    /** The value's magnitude padded (left, with zeros) to length bytes. */
    public static byte[] asUnsignedByteArray(int length, BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(length, value);
    }
}
