/*
 * Stand-in for the maker's cn.com.brivotia.jce.X509V1CertificateGenerator: builds and signs a
 * version 1 X.509 certificate with bcpkix 1.78 (X509v1CertificateBuilder, JcaContentSignerBuilder on
 * the BouncyCastle provider); the result is the "INFOSEC" certificate type X509CertificateObject.
 */
package cn.com.brivotia.jce;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import cn.com.brivotia.jce.provider.X509CertificateObject;

public class X509V1CertificateGenerator {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private BigInteger serialNumber;
    private X500Name issuer;
    private X500Name subject;
    private Date notBefore;
    private Date notAfter;
    private PublicKey publicKey;
    private String signatureAlgorithm;

    public void setSerialNumber(BigInteger serialNumber) {
        if (serialNumber.signum() <= 0) {
            throw new IllegalArgumentException("serial number must be a positive integer");
        }
        this.serialNumber = serialNumber;
    }

    public void setIssuerDN(org.bouncycastle.asn1.x509.X509Name issuer) {
        this.issuer = X500Name.getInstance(issuer.toASN1Primitive());
    }

    public void setSubjectDN(org.bouncycastle.asn1.x509.X509Name subject) {
        this.subject = X500Name.getInstance(subject.toASN1Primitive());
    }

    public void setNotBefore(Date date) {
        this.notBefore = date;
    }

    public void setNotAfter(Date date) {
        this.notAfter = date;
    }

    public void setPublicKey(PublicKey key) {
        this.publicKey = key;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /** Signs the certificate with the private key. */
    public X509Certificate generateX509Certificate(PrivateKey key)
            throws SecurityException, SignatureException, InvalidKeyException {
        if (serialNumber == null || issuer == null || subject == null || notBefore == null || notAfter == null
                || publicKey == null || signatureAlgorithm == null) {
            throw new IllegalStateException("not all mandatory fields set in V1 TBScertificate generator");
        }
        ContentSigner signer;
        try {
            signer = new JcaContentSignerBuilder(signatureAlgorithm).setProvider(BC).build(key);
        } catch (OperatorCreationException e) {
            throw new InvalidKeyException("cannot sign with " + signatureAlgorithm + ": " + e.getMessage());
        }
        X509v1CertificateBuilder b = new X509v1CertificateBuilder(issuer, serialNumber, notBefore, notAfter, subject,
                SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
        X509CertificateHolder holder = b.build(signer);
        try {
            return new X509CertificateObject(holder.getEncoded());
        } catch (Exception e) {
            throw new SignatureException("exception producing certificate object: " + e);
        }
    }
}
