/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.ContentInfo (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 CMS ContentInfo, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import cn.com.brivotia.jcajce.asn1.ASN1Bridge;
import cn.com.brivotia.jcajce.asn1.DEREncodable;
import cn.com.brivotia.jcajce.asn1.DERObjectIdentifier;

public class ContentInfo extends cn.com.brivotia.asn1.cms.ContentInfo {

    protected ContentInfo(org.bouncycastle.asn1.cms.ContentInfo info) {
        super(info);
    }

    public static ContentInfo getInstance(Object obj) {
        if (obj == null || obj instanceof ContentInfo) {
            return (ContentInfo) obj;
        }
        return new ContentInfo(org.bouncycastle.asn1.cms.ContentInfo.getInstance(obj));
    }

    public DERObjectIdentifier getContentType() {
        return new DERObjectIdentifier(info.getContentType().getId());
    }

    public DEREncodable getContent() {
        return ASN1Bridge.toEncodable(info.getContent());
    }
}
