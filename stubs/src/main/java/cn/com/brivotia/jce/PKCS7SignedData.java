/*
 * Stand-in for the maker's cn.com.brivotia.jce.PKCS7SignedData: a PKCS#7 SignedData with one
 * signer and no signed attributes (signature over the data itself), made and checked with bcpkix
 * 1.78's CMS classes on the BouncyCastle provider. Signing: new(key, chain, digest), update(...),
 * getEncoded() (detached) or getEncoded(content) (attached). Verifying: new(p7), getContentData(),
 * update(...) with the signed data, verify().
 */
package cn.com.brivotia.jce;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import cn.com.brivotia.jce.provider.X509CertificateObject;

public class PKCS7SignedData {

    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    private PrivateKey privateKey;
    private Certificate[] certChain;
    private String digestAlgorithm;

    private byte[] encoded;
    private CMSSignedData parsed;

    /** A signer: the key, its certificate chain (signer's certificate first) and the digest name, e.g. "SHA1". */
    public PKCS7SignedData(PrivateKey privateKey, Certificate[] certChain, String hashAlgorithm) {
        this.privateKey = privateKey;
        this.certChain = certChain;
        this.digestAlgorithm = hashAlgorithm;
    }

    /** A PKCS#7 SignedData to verify. */
    public PKCS7SignedData(byte[] in) throws SecurityException {
        try {
            this.encoded = in.clone();
            this.parsed = new CMSSignedData(in);
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new SecurityException("can't decode PKCS7SignedData object: " + e.getMessage());
        }
    }

    public void update(byte[] buf, int off, int len) {
        data.write(buf, off, len);
    }

    /** The content carried in the message, or null when it is detached. */
    public byte[] getContentData() {
        if (parsed == null || parsed.getSignedContent() == null) {
            return null;
        }
        return (byte[]) parsed.getSignedContent().getContent();
    }

    /** Detached SignedData over the data given to update(). */
    public byte[] getEncoded() {
        return sign(data.toByteArray(), false);
    }

    /** SignedData carrying content, signed over the data given to update(). */
    public byte[] getEncoded(byte[] content) {
        return sign(content, true);
    }

    private static String signatureName(String digest, PrivateKey key) {
        String d = digest.toUpperCase().replace("-", "");
        String k = key.getAlgorithm();
        if ("EC".equalsIgnoreCase(k) || "SM2".equalsIgnoreCase(k)) {
            return "SM3".equals(d) ? "SM3withSM2" : d + "withECDSA";
        }
        return d + "with" + k.toUpperCase();
    }

    private byte[] sign(byte[] content, boolean attached) {
        if (privateKey == null) {
            return encoded;
        }
        try {
            byte[] signedData = data.toByteArray();
            ContentSigner signer = new JcaContentSignerBuilder(signatureName(digestAlgorithm, privateKey)).setProvider(BC)
                    .build(privateKey);
            X509Certificate signerCert = (X509Certificate) certChain[0];
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).setDirectSignature(true)
                    .build(signer, new X509CertificateHolder(signerCert.getEncoded())));
            List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();
            for (Certificate c : certChain) {
                certs.add(new X509CertificateHolder(c.getEncoded()));
            }
            gen.addCertificates(new org.bouncycastle.util.CollectionStore<X509CertificateHolder>(certs));
            CMSSignedData sd = gen.generate(new CMSProcessableByteArray(signedData), false);
            if (attached) {
                // the signer info made over the updated data, carried with the given content
                CMSSignedDataGenerator carry = new CMSSignedDataGenerator();
                carry.addSigners(sd.getSignerInfos());
                carry.addCertificates(sd.getCertificates());
                sd = carry.generate(new CMSProcessableByteArray(content), true);
            }
            return sd.getEncoded("DER");
        } catch (Exception e) {
            throw new SecurityException("PKCS7SignedData encoding failed: " + e);
        }
    }

    /** Checks the signature over the data given to update() (or the carried content when none was given). */
    public boolean verify() throws SecurityException {
        try {
            CMSSignedData sd = parsed;
            if (data.size() > 0 || sd.getSignedContent() == null) {
                sd = new CMSSignedData(new CMSProcessableByteArray(data.toByteArray()), encoded);
            }
            Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
            Iterator<SignerInformation> it = signers.iterator();
            if (!it.hasNext()) {
                return false;
            }
            SignerInformation si = it.next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = sd.getCertificates().getMatches(si.getSID());
            if (matches.isEmpty()) {
                throw new SecurityException("signer certificate not found");
            }
            return si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(matches.iterator().next()));
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            return false;
        }
    }

    /** The SignedData given to verify, as parsed (null for a signer). */
    CMSSignedData getCMSSignedData() {
        return parsed;
    }

    /** The signer's certificate (issuer and serial of the first signer), or null. */
    X509Certificate getSigningCertificate() {
        try {
            SignerInformation si = parsed.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = parsed.getCertificates().getMatches(si.getSID());
            if (matches.isEmpty()) {
                return null;
            }
            return new X509CertificateObject(matches.iterator().next().getEncoded());
        } catch (Exception e) {
            return null;
        }
    }
}
