/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.Time (old BouncyCastle-style API): UTCTime
 * or GeneralizedTime, on BouncyCastle 1.78's Time.
 */
package cn.com.brivotia.asn1.x509;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Object;

public class Time extends ASN1Object {

    private final org.bouncycastle.asn1.x509.Time time;

    private Time(org.bouncycastle.asn1.x509.Time time) {
        this.time = time;
    }

    public static Time getInstance(Object obj) {
        if (obj == null || obj instanceof Time) {
            return (Time) obj;
        }
        return new Time(org.bouncycastle.asn1.x509.Time.getInstance(obj));
    }

    public Date getDate() {
        return time.getDate();
    }

    public ASN1Primitive toASN1Primitive() {
        return time.toASN1Primitive();
    }
}
