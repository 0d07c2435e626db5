/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.X509CertificateObject: the certificate
 * type the "INFOSEC" provider's X.509 factory hands out. Parsing, checks and signature
 * verification are BouncyCastle 1.78's; the public key comes back as JCESM2PublicKey (SM2) or
 * JCERSAPublicKey (RSA) and the DNs as jce.X509Principal, as the callers' casts require.
 */
package cn.com.brivotia.jce.provider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.brivotia.jce.X509Principal;

public class X509CertificateObject extends X509Certificate {

    private static final long serialVersionUID = 1L;
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final X509Certificate c;

    /** Wraps a certificate parsed by BouncyCastle (or any other provider). */
    public X509CertificateObject(X509Certificate cert) {
        this.c = cert;
    }

    /** Parses one DER certificate with BouncyCastle. */
    public X509CertificateObject(byte[] encoded) throws CertificateException {
        this(parse(encoded));
    }

    /** From an org.bouncycastle.asn1.x509.Certificate structure (or its encoding). */
    public X509CertificateObject(org.bouncycastle.asn1.x509.Certificate cert) throws CertificateParsingException {
        this(parseQuiet(cert));
    }

    static X509Certificate parse(byte[] encoded) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
    }

    private static X509Certificate parseQuiet(org.bouncycastle.asn1.x509.Certificate cert)
            throws CertificateParsingException {
        try {
            return parse(cert.getEncoded());
        } catch (Exception e) {
            throw new CertificateParsingException(e.toString());
        }
    }

    /** The BouncyCastle certificate behind this one. */
    X509Certificate getBCCertificate() {
        return c;
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        c.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        c.checkValidity(date);
    }

    public int getVersion() {
        return c.getVersion();
    }

    public BigInteger getSerialNumber() {
        return c.getSerialNumber();
    }

    public Principal getIssuerDN() {
        return new X509Principal(c.getIssuerX500Principal().getEncoded());
    }

    public Principal getSubjectDN() {
        return new X509Principal(c.getSubjectX500Principal().getEncoded());
    }

    public X500Principal getIssuerX500Principal() {
        return c.getIssuerX500Principal();
    }

    public X500Principal getSubjectX500Principal() {
        return c.getSubjectX500Principal();
    }

    public Date getNotBefore() {
        return c.getNotBefore();
    }

    public Date getNotAfter() {
        return c.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return c.getTBSCertificate();
    }

    public byte[] getSignature() {
        return c.getSignature();
    }

    public String getSigAlgName() {
        return c.getSigAlgName();
    }

    public String getSigAlgOID() {
        return c.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return c.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return c.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return c.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return c.getKeyUsage();
    }

    public List<String> getExtendedKeyUsage() throws CertificateParsingException {
        return c.getExtendedKeyUsage();
    }

    public int getBasicConstraints() {
        return c.getBasicConstraints();
    }

    public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
        return c.getSubjectAlternativeNames();
    }

    public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
        return c.getIssuerAlternativeNames();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return c.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        c.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        if ("INFOSEC".equals(sigProvider)) {
            c.verify(key, BC);
        } else {
            c.verify(key, sigProvider);
        }
    }

    public PublicKey getPublicKey() {
        return SM2KeyUtil.toInfosec(c.getPublicKey());
    }

    public boolean hasUnsupportedCriticalExtension() {
        return c.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return c.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return c.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return c.getExtensionValue(oid);
    }

    public boolean equals(Object o) {
        if (o instanceof X509CertificateObject) {
            return c.equals(((X509CertificateObject) o).c);
        }
        return c.equals(o);
    }

    public int hashCode() {
        return c.hashCode();
    }

    public String toString() {
        return c.toString();
    }
}
