/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DEREncodable (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 DEREncodable whose getDERObject() gives this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public interface DEREncodable extends cn.com.brivotia.asn1.DEREncodable {

    default DERObject getDERObject() {
        return ASN1Bridge.toDER(toASN1Primitive());
    }
}
