/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.pkcs.ContentInfo (old BouncyCastle-style API):
 * PKCS#7 SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }.
 */
package cn.com.brivotia.jcajce.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.jcajce.asn1.ASN1Bridge;
import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.DEREncodable;
import cn.com.brivotia.jcajce.asn1.DERObjectIdentifier;

public class ContentInfo extends ASN1Object {

    private final org.bouncycastle.asn1.pkcs.ContentInfo info;

    private ContentInfo(org.bouncycastle.asn1.pkcs.ContentInfo info) {
        this.info = info;
    }

    public ContentInfo(DERObjectIdentifier contentType, ASN1Encodable content) {
        this(new org.bouncycastle.asn1.pkcs.ContentInfo(contentType, content));
    }

    public static ContentInfo getInstance(Object obj) {
        if (obj == null || obj instanceof ContentInfo) {
            return (ContentInfo) obj;
        }
        return new ContentInfo(org.bouncycastle.asn1.pkcs.ContentInfo.getInstance(obj));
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
