/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DEROutputStream (old BouncyCastle-style API):
 * writes values in DER through BouncyCastle 1.78.
 */
package cn.com.brivotia.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

public class DEROutputStream extends FilterOutputStream {

    public DEROutputStream(OutputStream os) {
        super(os);
    }

    public void writeObject(ASN1Encodable obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        out.write(obj.toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }
}
