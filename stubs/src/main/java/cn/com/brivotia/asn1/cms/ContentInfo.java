/*
 * Stand-in for the maker's cn.com.brivotia.asn1.cms.ContentInfo (old BouncyCastle-style API):
 * CMS SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }, on BouncyCastle 1.78.
 */
package cn.com.brivotia.asn1.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERObjectIdentifier;

public class ContentInfo extends ASN1Object {

    protected final org.bouncycastle.asn1.cms.ContentInfo info;

    protected ContentInfo(org.bouncycastle.asn1.cms.ContentInfo info) {
        this.info = info;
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

    /** The content (inside the [0] tag), or null. */
    public DEREncodable getContent() {
        return ASN1Bridge.toEncodable(info.getContent());
    }

    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}
