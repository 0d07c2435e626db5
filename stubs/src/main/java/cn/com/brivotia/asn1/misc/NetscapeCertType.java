/*
 * Stand-in for the maker's cn.com.brivotia.asn1.misc.NetscapeCertType (old BouncyCastle-style
 * API): the Netscape certificate-type BIT STRING, BouncyCastle 1.78's DERBitString.
 */
package cn.com.brivotia.asn1.misc;

import cn.com.brivotia.asn1.DERBitString;

public class NetscapeCertType extends DERBitString {

    public NetscapeCertType(DERBitString usage) {
        super(usage.getBytes(), usage.getPadBits());
    }
}
