/*
 * Builds a PKCS#10 certification request and keeps it for DER output and later checking. Both
 * constructors assemble the same request info (subject, public key, attributes) and wrap it with a
 * fixed SHA1withRSA algorithm identifier and the signature bits. They differ only in where the key
 * pair and signature come from: a given private key used through the named provider, or a key pair
 * made and used on a HardCryptoImpl under a label. verify checks the stored signature against the
 * stored public key.
 */
package cn.com.brivotia.netsign.crypto.util;

import org.bouncycastle.asn1.x509.X509Name;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * PKCS#10 certification request signed with SHA1withRSA, either with a software private key or
 * with an RSA key pair generated on the PKCS#11 token of a HardCryptoImpl under a key label.
 */
public class PKCS10CertificationRequest {

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private final CertificationRequest request;

    private final PublicKey publicKey;

    /**
     * Used only by verify; the hardware constructor stores it too, so verify then runs this
     * provider's software check with the token's public key.
     */
    private final String provider;

    public PKCS10CertificationRequest(X509Name subject, PublicKey key, ASN1Set attributes,
            PrivateKey signingKey, String provider) throws Exception {
        CertificationRequestInfo info = info(subject, key, attributes);
        // The signature covers exactly the DER of the request info, the same bytes verify feeds in
        // again.
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM, provider);
        sig.initSign(signingKey);
        sig.update(info.getEncoded(ASN1Encoding.DER));
        this.request = request(info, sig.sign());
        this.publicKey = key;
        this.provider = provider;
    }

    public PKCS10CertificationRequest(X509Name subject, int keysize, ASN1Set attributes,
            byte[] keyLabel, HardCryptoImpl hard, String provider) throws Exception {
        // The pair is made first so its public key can go into the signed info; the label then
        // names the private key that signs.
        PublicKey key = hard.genKeyPair4P10(keyLabel, keysize);
        CertificationRequestInfo info = info(subject, key, attributes);
        byte[] signature = hard.SignWithAlg(keyLabel, info.getEncoded(ASN1Encoding.DER),
                HardCryptoImpl.CKM_SHA1_RSA_PKCS);
        this.request = request(info, signature);
        this.publicKey = key;
        this.provider = provider;
    }

    private static CertificationRequestInfo info(X509Name subject, PublicKey key, ASN1Set attributes) {
        // A null attributes argument becomes an empty DER SET, so the info always carries its
        // attributes element.
        return new CertificationRequestInfo(X500Name.getInstance(subject.toASN1Primitive()),
                SubjectPublicKeyInfo.getInstance(key.getEncoded()),
                attributes == null ? new DERSet() : attributes);
    }

    private static CertificationRequest request(CertificationRequestInfo info, byte[] signature) {
        // The identifier is fixed to sha1WithRSAEncryption with NULL parameters to match
        // SIGNATURE_ALGORITHM and CKM_SHA1_RSA_PKCS, so changing one means changing all three.
        return new CertificationRequest(info,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE),
                new DERBitString(signature));
    }

    /**
     * The DER encoding of the request.
     */
    public byte[] getEncoded() throws java.io.IOException {
        return request.getEncoded(ASN1Encoding.DER);
    }

    /**
     * Checks the request's signature with its own public key.
     */
    public boolean verify() throws Exception {
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM, provider);
        sig.initVerify(publicKey);
        sig.update(request.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER));
        // The bit string was built from the signature bytes with no unused bits, so getOctets
        // returns the bytes that were signed.
        return sig.verify(request.getSignature().getOctets());
    }
}
