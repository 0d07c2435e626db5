/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERGeneralizedTime (old BouncyCastle-style API):
 * BouncyCastle 1.78's DERGeneralizedTime (getTime() as in the old API).
 */
package cn.com.brivotia.asn1;

public class DERGeneralizedTime extends org.bouncycastle.asn1.DERGeneralizedTime implements DERObject {

    public DERGeneralizedTime(String time) {
        super(time);
    }
}
