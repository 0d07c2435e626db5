/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.SignedData (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 CMS SignedData, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import cn.com.brivotia.jcajce.asn1.ASN1Set;

public class SignedData extends cn.com.brivotia.asn1.cms.SignedData {

    private SignedData(org.bouncycastle.asn1.cms.SignedData data) {
        super(data);
    }

    public static SignedData getInstance(Object obj) {
        if (obj == null || obj instanceof SignedData) {
            return (SignedData) obj;
        }
        return new SignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(obj));
    }

    public ContentInfo getEncapContentInfo() {
        return ContentInfo.getInstance(data.getEncapContentInfo());
    }

    public ASN1Set getSignerInfos() {
        return ASN1Set.getInstance(data.getSignerInfos());
    }
}
