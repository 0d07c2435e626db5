/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.X509Name (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 X509Name (BouncyCastle 1.78's X509Name) in this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.x509;

import cn.com.brivotia.jcajce.asn1.DERObject;

public class X509Name extends cn.com.brivotia.asn1.x509.X509Name implements DERObject {

    public X509Name(String dirName) {
        super(dirName);
    }

    X509Name(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    public static X509Name getInstance(Object obj) {
        if (obj == null || obj instanceof X509Name) {
            return (X509Name) obj;
        }
        return new X509Name(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }
}
