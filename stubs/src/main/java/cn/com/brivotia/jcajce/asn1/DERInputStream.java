/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERInputStream (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 reader, giving this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

import java.io.IOException;
import java.io.InputStream;

public class DERInputStream extends cn.com.brivotia.asn1.DERInputStream {

    public DERInputStream(InputStream is) {
        super(is);
    }

    protected cn.com.brivotia.asn1.ASN1Bridge bridge() {
        return ASN1Bridge.JCAJCE;
    }

    public DERObject readObject() throws IOException {
        return (DERObject) super.readObject();
    }
}
