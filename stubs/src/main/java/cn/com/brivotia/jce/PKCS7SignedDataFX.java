/*
 * Stand-in for the maker's cn.com.brivotia.jce.PKCS7SignedDataFX: reads a PKCS#7 SignedData
 * (bcpkix 1.78 CMSSignedData) and gives its signer's certificate.
 */
package cn.com.brivotia.jce;

import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSSignedData;

public class PKCS7SignedDataFX {

    private final PKCS7SignedData p7;

    public PKCS7SignedDataFX(byte[] in) throws SecurityException {
        p7 = new PKCS7SignedData(in);
    }

    /** The parsed SignedData, for the cn.com.brivotia.jcajce.jce subclass. */
    protected CMSSignedData getCMSSignedData() {
        return p7.getCMSSignedData();
    }

    /** The certificate of the first signer (by issuer and serial number), or null. */
    public X509Certificate getSigningCertificate() {
        return p7.getSigningCertificate();
    }
}
