/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.AlgorithmIdentifier (old BouncyCastle-style
 * API): SEQUENCE { algorithm OID, parameters ANY OPTIONAL }, read and written through
 * BouncyCastle 1.78; the parts come back as this package family's types.
 */
package cn.com.brivotia.asn1.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERObjectIdentifier;

public class AlgorithmIdentifier extends ASN1Object {

    private final DERObjectIdentifier objectId;
    private final ASN1Encodable parameters;
    private final boolean parametersDefined;

    public AlgorithmIdentifier(String objectId) {
        this(new DERObjectIdentifier(objectId));
    }

    /** Without parameters (none are encoded). */
    public AlgorithmIdentifier(DERObjectIdentifier objectId) {
        this(objectId, null, false);
    }

    /** With parameters; null parameters are encoded as NULL. */
    public AlgorithmIdentifier(DERObjectIdentifier objectId, DEREncodable parameters) {
        this(objectId, parameters, true);
    }

    protected AlgorithmIdentifier(DERObjectIdentifier objectId, ASN1Encodable parameters, boolean parametersDefined) {
        this.objectId = objectId;
        this.parameters = parameters;
        this.parametersDefined = parametersDefined;
    }

    /** From a SEQUENCE, or from an OID (object or dotted text) alone, which gives no parameters. */
    public static AlgorithmIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier) obj;
        }
        if (obj instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier) {
            return new AlgorithmIdentifier(((org.bouncycastle.asn1.ASN1ObjectIdentifier) obj).getId());
        }
        if (obj instanceof String) {
            return new AlgorithmIdentifier((String) obj);
        }
        org.bouncycastle.asn1.x509.AlgorithmIdentifier a = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(obj);
        return new AlgorithmIdentifier(new DERObjectIdentifier(a.getAlgorithm().getId()), a.getParameters(),
                a.getParameters() != null);
    }

    public DERObjectIdentifier getObjectId() {
        return objectId;
    }

    /** The parameters, or null when absent. */
    public DEREncodable getParameters() {
        return ASN1Bridge.toEncodable(parameters);
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(objectId);
        if (parametersDefined) {
            v.add(parameters != null ? parameters : DERNull.INSTANCE);
        }
        return new DERSequence(v);
    }
}
