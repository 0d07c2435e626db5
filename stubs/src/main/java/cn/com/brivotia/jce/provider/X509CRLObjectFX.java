/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.X509CRLObjectFX: the CRL type of the
 * "INFOSEC" provider's certificate factories; BouncyCastle 1.78's CRL plus getRevokedSN(), the
 * revoked serial numbers in ascending order (callers binary-search it).
 */
package cn.com.brivotia.jce.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import cn.com.brivotia.jce.X509Principal;

public class X509CRLObjectFX extends X509CRL {

    private final X509CRL c;

    public X509CRLObjectFX(X509CRL crl) {
        this.c = crl;
    }

    /** The revoked serial numbers, ascending (empty when none are listed). */
    public BigInteger[] getRevokedSN() {
        Set<? extends X509CRLEntry> entries = c.getRevokedCertificates();
        if (entries == null) {
            return new BigInteger[0];
        }
        BigInteger[] sn = new BigInteger[entries.size()];
        int i = 0;
        for (X509CRLEntry e : entries) {
            sn[i++] = e.getSerialNumber();
        }
        Arrays.sort(sn);
        return sn;
    }

    public byte[] getEncoded() throws CRLException {
        return c.getEncoded();
    }

    public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        c.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        if ("INFOSEC".equals(sigProvider)) {
            c.verify(key, InfosecProvider.BC);
        } else {
            c.verify(key, sigProvider);
        }
    }

    public int getVersion() {
        return c.getVersion();
    }

    public Principal getIssuerDN() {
        return new X509Principal(c.getIssuerX500Principal().getEncoded());
    }

    public X500Principal getIssuerX500Principal() {
        return c.getIssuerX500Principal();
    }

    public Date getThisUpdate() {
        return c.getThisUpdate();
    }

    public Date getNextUpdate() {
        return c.getNextUpdate();
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
        return c.getRevokedCertificate(serialNumber);
    }

    public Set<? extends X509CRLEntry> getRevokedCertificates() {
        return c.getRevokedCertificates();
    }

    public byte[] getTBSCertList() throws CRLException {
        return c.getTBSCertList();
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

    public String toString() {
        return c.toString();
    }

    public boolean isRevoked(Certificate cert) {
        return c.isRevoked(cert);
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
}
