/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERObject (old BouncyCastle-style ASN.1 API).
 * An interface here, so that values extending BouncyCastle 1.78 primitives (DERObjectIdentifier,
 * DERInteger, DEROctetString ...) and this package's own structures (sequences, sets, tagged
 * objects) share it, as the callers' casts require.
 */
package cn.com.brivotia.asn1;

import java.io.IOException;

public interface DERObject extends DEREncodable {

    byte[] getEncoded() throws IOException;

    default DERObject getDERObject() {
        return this;
    }
}
