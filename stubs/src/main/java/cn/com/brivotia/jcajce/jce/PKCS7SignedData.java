/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.PKCS7SignedData: the same PKCS#7 SignedData
 * maker/checker as cn.com.brivotia.jce.PKCS7SignedData (bcpkix 1.78), under the newer package name.
 */
package cn.com.brivotia.jcajce.jce;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class PKCS7SignedData extends cn.com.brivotia.jce.PKCS7SignedData {

    public PKCS7SignedData(PrivateKey privateKey, Certificate[] certChain, String hashAlgorithm) {
        super(privateKey, certChain, hashAlgorithm);
    }

    public PKCS7SignedData(byte[] in) throws SecurityException {
        super(in);
    }
}
