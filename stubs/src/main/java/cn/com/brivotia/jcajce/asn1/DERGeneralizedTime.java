/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERGeneralizedTime (BouncyCastle-style
 * API): the cn.com.brivotia.asn1 GeneralizedTime in this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERGeneralizedTime extends cn.com.brivotia.asn1.DERGeneralizedTime implements DERObject {

    public DERGeneralizedTime(String time) {
        super(time);
    }
}
