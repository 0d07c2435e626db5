/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.AlgorithmIdentifier (BouncyCastle-style
 * API): the cn.com.brivotia.asn1 one, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.x509;

import org.bouncycastle.asn1.ASN1Encodable;

import cn.com.brivotia.jcajce.asn1.ASN1Bridge;
import cn.com.brivotia.jcajce.asn1.DEREncodable;
import cn.com.brivotia.jcajce.asn1.DERObjectIdentifier;

public class AlgorithmIdentifier extends cn.com.brivotia.asn1.x509.AlgorithmIdentifier {

    private AlgorithmIdentifier(cn.com.brivotia.asn1.x509.AlgorithmIdentifier a) {
        this(new DERObjectIdentifier(a.getObjectId().getId()), a.getParameters());
    }

    private AlgorithmIdentifier(DERObjectIdentifier objectId, ASN1Encodable parameters) {
        super(objectId, parameters, parameters != null);
    }

    public static AlgorithmIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier) obj;
        }
        return new AlgorithmIdentifier(cn.com.brivotia.asn1.x509.AlgorithmIdentifier.getInstance(obj));
    }

    public DERObjectIdentifier getObjectId() {
        return (DERObjectIdentifier) super.getObjectId();
    }

    public DEREncodable getParameters() {
        return ASN1Bridge.toEncodable(super.getParameters());
    }
}
