/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.X509Name (old BouncyCastle-style API): a
 * distinguished name, on BouncyCastle 1.78's X509Name (parsing, encoding, comparison, toString).
 */
package cn.com.brivotia.asn1.x509;

import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DERObject;

public class X509Name extends org.bouncycastle.asn1.x509.X509Name implements DERObject {

    public X509Name(String dirName) {
        super(dirName);
    }

    public X509Name(ASN1Sequence seq) {
        super(org.bouncycastle.asn1.ASN1Sequence.getInstance(seq));
    }

    public X509Name(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    public static X509Name getInstance(Object obj) {
        if (obj == null || obj instanceof X509Name) {
            return (X509Name) obj;
        }
        return new X509Name(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }
}
