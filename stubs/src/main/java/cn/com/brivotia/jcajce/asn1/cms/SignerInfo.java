/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.SignerInfo (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 CMS SignerInfo, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import cn.com.brivotia.jcajce.asn1.ASN1OctetString;
import cn.com.brivotia.jcajce.asn1.ASN1Set;
import cn.com.brivotia.jcajce.asn1.x509.AlgorithmIdentifier;

public class SignerInfo extends cn.com.brivotia.asn1.cms.SignerInfo {

    private SignerInfo(org.bouncycastle.asn1.cms.SignerInfo info) {
        super(info);
    }

    public static SignerInfo getInstance(Object obj) {
        if (obj == null || obj instanceof SignerInfo) {
            return (SignerInfo) obj;
        }
        return new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(obj));
    }

    public SignerIdentifier getSID() {
        return new SignerIdentifier(info.getSID());
    }

    public ASN1Set getAuthenticatedAttributes() {
        return ASN1Set.getInstance(info.getAuthenticatedAttributes());
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return AlgorithmIdentifier.getInstance(info.getDigestAlgorithm());
    }

    public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
        return AlgorithmIdentifier.getInstance(info.getDigestEncryptionAlgorithm());
    }

    public ASN1OctetString getEncryptedDigest() {
        return ASN1OctetString.getInstance(info.getEncryptedDigest());
    }
}
