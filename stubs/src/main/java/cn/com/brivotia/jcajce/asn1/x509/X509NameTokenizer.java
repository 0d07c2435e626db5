/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.X509NameTokenizer (BouncyCastle-style
 * API): the cn.com.brivotia.asn1 one (BouncyCastle 1.78's X509NameTokenizer).
 */
package cn.com.brivotia.jcajce.asn1.x509;

public class X509NameTokenizer extends cn.com.brivotia.asn1.x509.X509NameTokenizer {

    public X509NameTokenizer(String oid) {
        super(oid);
    }
}
