/*
 * Stand-in for the maker's cn.com.brivotia.asn1.cms.Attribute (old BouncyCastle-style API): CMS
 * SEQUENCE { attrType OID, attrValues SET }, on BouncyCastle 1.78.
 */
package cn.com.brivotia.asn1.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1Set;
import cn.com.brivotia.asn1.DERObjectIdentifier;

public class Attribute extends ASN1Object {

    protected final org.bouncycastle.asn1.cms.Attribute attr;

    protected Attribute(org.bouncycastle.asn1.cms.Attribute attr) {
        this.attr = attr;
    }

    public static Attribute getInstance(Object obj) {
        if (obj == null || obj instanceof Attribute) {
            return (Attribute) obj;
        }
        return new Attribute(org.bouncycastle.asn1.cms.Attribute.getInstance(obj));
    }

    public DERObjectIdentifier getAttrType() {
        return new DERObjectIdentifier(attr.getAttrType().getId());
    }

    public ASN1Set getAttrValues() {
        return (ASN1Set) ASN1Bridge.toDER(attr.getAttrValues());
    }

    public ASN1Primitive toASN1Primitive() {
        return attr.toASN1Primitive();
    }
}
