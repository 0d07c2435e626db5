/*
 * Stand-in for the maker's cn.com.brivotia.asn1.cms.SignedData (old BouncyCastle-style API): CMS
 * SignedData read through BouncyCastle 1.78; parts come back as this package family's types.
 */
package cn.com.brivotia.asn1.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1Set;

public class SignedData extends ASN1Object {

    protected final org.bouncycastle.asn1.cms.SignedData data;

    protected SignedData(org.bouncycastle.asn1.cms.SignedData data) {
        this.data = data;
    }

    public static SignedData getInstance(Object obj) {
        if (obj == null || obj instanceof SignedData) {
            return (SignedData) obj;
        }
        return new SignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(obj));
    }

    public ContentInfo getEncapContentInfo() {
        return new ContentInfo(data.getEncapContentInfo());
    }

    public ASN1Set getSignerInfos() {
        return (ASN1Set) ASN1Bridge.toDER(data.getSignerInfos());
    }

    public ASN1Primitive toASN1Primitive() {
        return data.toASN1Primitive();
    }
}
