/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.pkcs.ContentInfo (BouncyCastle-style API):
 * PKCS#7 ContentInfo, the same structure as cn.com.brivotia.jcajce.asn1.cms.ContentInfo (which it
 * extends).
 */
package cn.com.brivotia.jcajce.asn1.pkcs;

public class ContentInfo extends cn.com.brivotia.jcajce.asn1.cms.ContentInfo {

    private ContentInfo(org.bouncycastle.asn1.cms.ContentInfo info) {
        super(info);
    }

    public static ContentInfo getInstance(Object obj) {
        if (obj == null || obj instanceof ContentInfo) {
            return (ContentInfo) obj;
        }
        return new ContentInfo(org.bouncycastle.asn1.cms.ContentInfo.getInstance(obj));
    }
}
