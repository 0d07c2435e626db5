/*
 * Stand-in for the maker's cn.com.brivotia.jce.X509Principal: a distinguished name that is also a
 * java.security.Principal (what the "INFOSEC" certificates return from getIssuerDN/getSubjectDN);
 * parsing and printing are BouncyCastle 1.78's X509Name.
 */
package cn.com.brivotia.jce;

import java.security.Principal;

import org.bouncycastle.asn1.ASN1Sequence;

import cn.com.brivotia.asn1.x509.X509Name;

public class X509Principal extends X509Name implements Principal {

    public X509Principal(String name) {
        super(name);
    }

    /** From the DER encoding of a Name. */
    public X509Principal(byte[] encoded) {
        super(ASN1Sequence.getInstance(encoded));
    }

    public String getName() {
        return toString();
    }
}
