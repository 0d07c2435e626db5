/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.pkcs.SignedData (BouncyCastle-style API):
 * PKCS#7 SignedData read through BouncyCastle 1.78; parts come back as this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.jcajce.asn1.ASN1Bridge;
import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Set;

public class SignedData extends ASN1Object {

    private final org.bouncycastle.asn1.pkcs.SignedData data;

    private SignedData(org.bouncycastle.asn1.pkcs.SignedData data) {
        this.data = data;
    }

    public static SignedData getInstance(Object obj) {
        if (obj == null || obj instanceof SignedData) {
            return (SignedData) obj;
        }
        return new SignedData(org.bouncycastle.asn1.pkcs.SignedData.getInstance(obj));
    }

    /** The certificates ([0] IMPLICIT SET), or null when there are none. */
    public ASN1Set getCertificates() {
        return data.getCertificates() == null ? null : (ASN1Set) ASN1Bridge.toDER(data.getCertificates());
    }

    public ASN1Primitive toASN1Primitive() {
        return data.toASN1Primitive();
    }
}
