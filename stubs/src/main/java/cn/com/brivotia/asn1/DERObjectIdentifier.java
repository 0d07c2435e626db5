/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERObjectIdentifier (old BouncyCastle-style API):
 * BouncyCastle 1.78's ASN1ObjectIdentifier under the old name.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DERObjectIdentifier extends ASN1ObjectIdentifier implements DERObject {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }

    public static DERObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof DERObjectIdentifier) {
            return (DERObjectIdentifier) obj;
        }
        return new DERObjectIdentifier(ASN1ObjectIdentifier.getInstance(obj).getId());
    }
}
