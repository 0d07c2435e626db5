/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERBitString (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 BIT STRING in this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERBitString extends cn.com.brivotia.asn1.DERBitString implements DERObject {

    DERBitString(byte[] data, int padBits) {
        super(data, padBits);
    }
}
