/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.JCERSAPublicKey: the RSA public key type
 * the "INFOSEC" provider hands out (key factory, certificates). Encoding through BouncyCastle 1.78.
 */
package cn.com.brivotia.jce.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Holds the modulus and exponent as given, with no null or range check. getEncoded builds DER
 * SubjectPublicKeyInfo with rsaEncryption and NULL parameters. equals matches any RSAPublicKey
 * with the same two numbers, whatever its class.
 */
public class JCERSAPublicKey implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public JCERSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public JCERSAPublicKey(RSAPublicKey key) {
        this(key.getModulus(), key.getPublicExponent());
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof RSAPublicKey)) {
            return false;
        }
        RSAPublicKey k = (RSAPublicKey) o;
        return modulus.equals(k.getModulus()) && publicExponent.equals(k.getPublicExponent());
    }

    public int hashCode() {
        return modulus.hashCode() ^ publicExponent.hashCode();
    }

    public String toString() {
        return "RSA Public Key\n            modulus: " + modulus.toString(16) + "\n    public exponent: "
                + publicExponent.toString(16) + "\n";
    }
}
