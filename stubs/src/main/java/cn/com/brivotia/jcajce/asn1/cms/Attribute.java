/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.Attribute (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 CMS Attribute, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import cn.com.brivotia.jcajce.asn1.ASN1Set;
import cn.com.brivotia.jcajce.asn1.DERObjectIdentifier;

public class Attribute extends cn.com.brivotia.asn1.cms.Attribute {

    private Attribute(org.bouncycastle.asn1.cms.Attribute attr) {
        super(attr);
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
        return ASN1Set.getInstance(attr.getAttrValues());
    }
}
