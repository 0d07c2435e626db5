/*
 * Stand-in for the maker's cn.com.brivotia.asn1.cms.SignerInfo (old BouncyCastle-style API): CMS
 * SignerInfo read through BouncyCastle 1.78; parts come back as this package family's types.
 */
package cn.com.brivotia.asn1.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1OctetString;
import cn.com.brivotia.asn1.ASN1Set;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;

public class SignerInfo extends ASN1Object {

    protected final org.bouncycastle.asn1.cms.SignerInfo info;

    protected SignerInfo(org.bouncycastle.asn1.cms.SignerInfo info) {
        this.info = info;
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

    /** The signed attributes, or null. */
    public ASN1Set getAuthenticatedAttributes() {
        return (ASN1Set) ASN1Bridge.toDER(info.getAuthenticatedAttributes());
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

    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}
