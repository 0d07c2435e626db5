/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters: an RSA key's
 * modulus and exponent, BouncyCastle 1.78's RSAKeyParameters.
 */
package cn.com.brivotia.jcajce.crypto.params;

import java.math.BigInteger;

public class RSAKeyParameters extends org.bouncycastle.crypto.params.RSAKeyParameters {

    public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }
}
