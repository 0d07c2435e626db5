/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.PKCS7SignedDataFX: reads a PKCS#7
 * SignedData (bcpkix 1.78 CMSSignedData) and gives its content, its first signer's certificate
 * (as cn.com.brivotia.jce.PKCS7SignedDataFX, which it extends) and signature algorithm name
 * ("SHA1withRSA", "SM3withSM2" ...).
 */
package cn.com.brivotia.jcajce.jce;

import java.util.Collection;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class PKCS7SignedDataFX extends cn.com.brivotia.jce.PKCS7SignedDataFX {

    private final CMSSignedData sd;
    private final SignerInformation signer;

    /** Parses the SignedData; the provider name is not needed for reading. */
    public PKCS7SignedDataFX(byte[] in, String provider) throws Exception {
        super(in);
        sd = getCMSSignedData();
        Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
        if (signers.isEmpty()) {
            throw new SecurityException("PKCS#7 SignedData without signer");
        }
        signer = signers.iterator().next();
    }

    /** The carried content, or null when detached. */
    public byte[] getContentData() {
        return sd.getSignedContent() == null ? null : (byte[]) sd.getSignedContent().getContent();
    }

    /** Digest and key algorithm of the first signer, as "<digest>with<key>", e.g. "SHA1withRSA". */
    public String getDigestAlgorithm() {
        String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(signer.getDigestAlgOID()))
                .replace("-", "");
        String enc = signer.getEncryptionAlgOID();
        String key;
        if (enc.startsWith(PKCSObjectIdentifiers.pkcs_1.getId())) {
            key = "RSA";
        } else if (enc.startsWith("1.2.156.10197.1.") || enc.startsWith(GMObjectIdentifiers.sm2sign.getId())) {
            key = "SM2";
        } else if (enc.startsWith(X9ObjectIdentifiers.id_ecPublicKey.getId()) || enc.startsWith("1.2.840.10045.4")) {
            key = "SM3".equals(digest) ? "SM2" : "ECDSA";
        } else {
            key = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(enc));
        }
        return digest + "with" + key;
    }
}
