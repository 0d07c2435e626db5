/*
 * Stand-in for the maker's cn.com.brivotia.math.ec.ECConstants (old BouncyCastle-style API): the
 * small integer constants, as BouncyCastle 1.78's ECConstants.
 */
package cn.com.brivotia.math.ec;

import java.math.BigInteger;

public interface ECConstants {

    BigInteger ONE = org.bouncycastle.math.ec.ECConstants.ONE;
    BigInteger TWO = org.bouncycastle.math.ec.ECConstants.TWO;
}
