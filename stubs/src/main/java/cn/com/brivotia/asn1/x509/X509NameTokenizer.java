/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.X509NameTokenizer (old BouncyCastle-style
 * API): splits a DN string into its RDNs, BouncyCastle 1.78's X509NameTokenizer.
 */
package cn.com.brivotia.asn1.x509;

public class X509NameTokenizer extends org.bouncycastle.asn1.x509.X509NameTokenizer {

    public X509NameTokenizer(String oid) {
        super(oid);
    }
}
