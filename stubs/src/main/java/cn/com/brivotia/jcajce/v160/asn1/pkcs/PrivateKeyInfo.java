/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.v160.asn1.pkcs.PrivateKeyInfo (BouncyCastle
 * 1.60-style API): a PKCS#8 PrivateKeyInfo, BouncyCastle 1.78's.
 */
package cn.com.brivotia.jcajce.v160.asn1.pkcs;

public class PrivateKeyInfo {

    private final org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;

    private PrivateKeyInfo(org.bouncycastle.asn1.pkcs.PrivateKeyInfo info) {
        this.info = info;
    }

    public static PrivateKeyInfo getInstance(Object obj) {
        if (obj == null || obj instanceof PrivateKeyInfo) {
            return (PrivateKeyInfo) obj;
        }
        return new PrivateKeyInfo(org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(obj));
    }

    /** The BouncyCastle structure behind this one. */
    public org.bouncycastle.asn1.pkcs.PrivateKeyInfo getBCInfo() {
        return info;
    }
}
