/*
 * Builds the DER bytes of a signed-data ContentInfo from the bean in one pass, innermost first.
 * The content info, the certificate set and the single SignerInfo are each wrapped with
 * DERUtil.generateDERCode and joined with DERUtil.connect. They then go into the SignedData
 * SEQUENCE and finally into the outer ContentInfo, which carries the signed-data OID and an
 * explicit [0].
 */
package cn.com.brivotia.netsign.der.util;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Arrays;

/**
 * DER encoder of a PKCS7SignedData bean: a ContentInfo of type signedDataOID holding one
 * SignerInfo, in the layout PKCS7SignedDataParser reads. The inner content type is the data type
 * of the same family (last arc 1 instead of 2: 1.2.840.113549.1.7.1 or 1.2.156.10197.6.1.4.2.1);
 * the content is left out when it is null (detached).
 */
public class PKCS7SignedDataGenerater {

    private static final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";

    private static final byte[] NULL = new byte[] { 5, 0 };

    private final PKCS7SignedData p7;

    public PKCS7SignedDataGenerater(PKCS7SignedData p7) {
        this.p7 = p7;
    }

    public byte[] generatePKCS7SignedData() throws IOException, CertificateException {
        // A bean OID replaces the default. It is held as bare OID contents with no tag, the form
        // oid2ASN1 returns, because tag 6 is added later where it is written.
        byte[] signedDataOid = p7.getSignedDataOID() != null ? p7.getSignedDataOID()
                : DERUtil.oid2ASN1(SIGNED_DATA_OID);
        // The OID is copied so the bean's array stays unchanged. Setting the last byte to 1 turns
        // final arc 2 into arc 1, which only works while that arc fits in one byte.
        byte[] dataOid = Arrays.copyOf(signedDataOid, signedDataOid.length);
        dataOid[dataOid.length - 1] = 1;

        byte[] digestAlg = algorithm(p7.getDigestAlgOid());

        byte[] contentInfo = DERUtil.generateDERCode(6, dataOid);
        if (p7.getContent() != null) {
            contentInfo = DERUtil.connect(contentInfo,
                    DERUtil.generateDERCode(0xA0, DERUtil.generateDERCode(4, p7.getContent())));
        }
        contentInfo = DERUtil.generateDERCode(0x30, contentInfo);

        byte[] certs = new byte[0];
        if (p7.getCerts() != null && p7.getCerts().length > 0) {
            for (int i = 0; i < p7.getCerts().length; i++) {
                certs = DERUtil.connect(certs, p7.getCerts()[i].getEncoded());
            }
            // The [0] certificates field is written only when there is at least one certificate;
            // otherwise certs stays empty and connect adds nothing.
            certs = DERUtil.generateDERCode(0xA0, certs);
        }

        // toByteArray gives the two's-complement form that a DER INTEGER needs, so serial 128
        // becomes 00 80 rather than 80.
        byte[] issuerAndSN = DERUtil.generateDERCode(0x30, DERUtil.connect(
                p7.getSignCertIssuerSubjectDer(),
                DERUtil.generateDERCode(2, p7.getSignCertSN().toByteArray())));
        // These bytes are spliced in unchanged, so they must already carry their own tag and
        // length; null leaves the field out.
        byte[] authAttrs = p7.getAuthenticateAttributesData() == null ? new byte[0]
                : p7.getAuthenticateAttributesData();
        byte[] signerInfo = DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(2, new byte[] { 1 }),
                issuerAndSN,
                digestAlg,
                authAttrs,
                algorithm(p7.getDigestEncryptionAlgOid()),
                DERUtil.generateDERCode(4, p7.getSignature())));

        // Version 1 comes first, then a SET holding the one digest algorithm that is also used in
        // the SignerInfo.
        byte[] signedData = DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(2, new byte[] { 1 }),
                DERUtil.generateDERCode(0x31, digestAlg),
                contentInfo,
                certs,
                DERUtil.generateDERCode(0x31, signerInfo)));

        return DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(6, signedDataOid),
                DERUtil.generateDERCode(0xA0, signedData)));
    }

    /**
     * Every AlgorithmIdentifier made here, including the signature algorithm's, gets explicit NULL
     * parameters (05 00).
     */
    private static byte[] algorithm(String oid) {
        return DERUtil.generateDERCode(0x30, DERUtil.connect(DERUtil.generateDERCode(6, DERUtil.oid2ASN1(oid)), NULL));
    }
}
