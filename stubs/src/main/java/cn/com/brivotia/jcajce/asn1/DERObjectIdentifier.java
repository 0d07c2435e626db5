/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERObjectIdentifier (old BouncyCastle-style API):
 * the OID type parsed values come back as (BouncyCastle 1.78's
 * ASN1ObjectIdentifier).
 */
package cn.com.brivotia.jcajce.asn1;

public class DERObjectIdentifier extends ASN1ObjectIdentifier {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }

    public static DERObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof DERObjectIdentifier) {
            return (DERObjectIdentifier) obj;
        }
        return new DERObjectIdentifier(org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(obj).getId());
    }
}
