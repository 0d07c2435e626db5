/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERInputStream (old BouncyCastle-style API): the
 * same reader as ASN1InputStream.
 */
package cn.com.brivotia.asn1;

import java.io.InputStream;

public class DERInputStream extends ASN1InputStream {

    public DERInputStream(InputStream is) {
        super(is);
    }
}
