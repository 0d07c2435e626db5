/*
 * Stand-in for the maker's cn.com.brivotia.asn1.ASN1InputStream (old BouncyCastle-style API):
 * reads with BouncyCastle 1.78's ASN1InputStream and hands back this package's types.
 */
package cn.com.brivotia.asn1;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream {

    private final org.bouncycastle.asn1.ASN1InputStream in;

    public ASN1InputStream(InputStream is) {
        super(is);
        in = new org.bouncycastle.asn1.ASN1InputStream(is);
    }

    public ASN1InputStream(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    /** The conversion the values read go through (cn.com.brivotia.jcajce.asn1 uses its own). */
    protected ASN1Bridge bridge() {
        return ASN1Bridge.ASN1;
    }

    /** The next value, or null at the end of the stream. */
    public DERObject readObject() throws IOException {
        return bridge().der(in.readObject());
    }
}
