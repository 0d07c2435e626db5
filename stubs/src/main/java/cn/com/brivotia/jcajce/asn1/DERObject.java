/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERObject (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 DERObject of this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public interface DERObject extends cn.com.brivotia.asn1.DERObject, DEREncodable {

    default DERObject getDERObject() {
        return this;
    }
}
