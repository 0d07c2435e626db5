/*
 * Stand-in for the maker's cn.com.brivotia.asn1.pkcs.ContentInfo (old BouncyCastle-style API):
 * PKCS#7 SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }, the same structure as
 * cn.com.brivotia.asn1.cms.ContentInfo (which it extends).
 */
package cn.com.brivotia.asn1.pkcs;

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
}
