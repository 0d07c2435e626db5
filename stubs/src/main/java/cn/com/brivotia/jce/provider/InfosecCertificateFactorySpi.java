/*
 * Helper of the stand-in for the maker's "INFOSEC" provider (not a maker class): its X.509 and
 * X.509FX certificate factories. BouncyCastle 1.78 parses (DER, PEM, PKCS#7); certificates come
 * back as X509CertificateObject (X.509) or X509CertificateObjectFX (X.509FX), CRLs as X509CRLObjectFX.
 */
package cn.com.brivotia.jce.provider;

import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Parses certificates and CRLs with one BouncyCastle X.509 factory per instance and rewraps each
 * result: X509Certificate values go through the subclass's wrap, X509CRL values become
 * X509CRLObjectFX, and anything else passes unchanged. Cert paths come back as BouncyCastle builds
 * them, not wrapped. If the factory cannot be created, the constructor throws
 * IllegalStateException.
 */
public abstract class InfosecCertificateFactorySpi extends CertificateFactorySpi {

    private final CertificateFactory bc;

    InfosecCertificateFactorySpi() {
        try {
            bc = CertificateFactory.getInstance("X.509", InfosecProvider.BC);
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    abstract X509Certificate wrap(X509Certificate c);

    private Certificate wrapAny(Certificate c) {
        return c instanceof X509Certificate ? wrap((X509Certificate) c) : c;
    }

    private static CRL wrapCRL(CRL c) {
        return c instanceof X509CRL ? new X509CRLObjectFX((X509CRL) c) : c;
    }

    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        Certificate c = bc.generateCertificate(in);
        return c == null ? null : wrapAny(c);
    }

    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
        List<Certificate> out = new ArrayList<Certificate>();
        for (Certificate c : bc.generateCertificates(in)) {
            out.add(wrapAny(c));
        }
        return out;
    }

    public CRL engineGenerateCRL(InputStream in) throws CRLException {
        CRL c = bc.generateCRL(in);
        return c == null ? null : wrapCRL(c);
    }

    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
        List<CRL> out = new ArrayList<CRL>();
        for (CRL c : bc.generateCRLs(in)) {
            out.add(wrapCRL(c));
        }
        return out;
    }

    public CertPath engineGenerateCertPath(InputStream in) throws CertificateException {
        return bc.generateCertPath(in);
    }

    public CertPath engineGenerateCertPath(InputStream in, String encoding) throws CertificateException {
        return bc.generateCertPath(in, encoding);
    }

    public CertPath engineGenerateCertPath(List<? extends Certificate> certificates) throws CertificateException {
        return bc.generateCertPath(certificates);
    }

    public Iterator<String> engineGetCertPathEncodings() {
        return bc.getCertPathEncodings();
    }

    /** CertificateFactory "X.509" of the "INFOSEC" provider. */
    public static final class X509 extends InfosecCertificateFactorySpi {
        X509Certificate wrap(X509Certificate c) {
            return c instanceof X509CertificateObject ? c : new X509CertificateObject(c);
        }
    }

    /** CertificateFactory "X.509FX" of the "INFOSEC" provider. */
    public static final class X509FX extends InfosecCertificateFactorySpi {
        X509Certificate wrap(X509Certificate c) {
            return c instanceof X509CertificateObjectFX ? c : new X509CertificateObjectFX(c);
        }
    }
}
