/*
 * Stand-in for the maker's cn.com.brivotia.crypto.params.RSAKeyParameters: an RSA key's modulus
 * and exponent; the same as cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters (which it
 * extends, BouncyCastle 1.78's RSAKeyParameters).
 */
package cn.com.brivotia.crypto.params;

import java.math.BigInteger;

public class RSAKeyParameters extends cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters {

    public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }
}
