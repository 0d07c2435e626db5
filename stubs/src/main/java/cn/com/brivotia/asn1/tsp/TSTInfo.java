/*
 * Stand-in for the maker's cn.com.brivotia.asn1.tsp.TSTInfo (old BouncyCastle-style API): the
 * RFC 3161 time-stamp token info, on BouncyCastle 1.78's TSTInfo.
 */
package cn.com.brivotia.asn1.tsp;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.DERGeneralizedTime;

public class TSTInfo extends ASN1Object {

    protected final org.bouncycastle.asn1.tsp.TSTInfo info;

    protected TSTInfo(org.bouncycastle.asn1.tsp.TSTInfo info) {
        this.info = info;
    }

    public static TSTInfo getInstance(Object obj) {
        if (obj == null || obj instanceof TSTInfo) {
            return (TSTInfo) obj;
        }
        return new TSTInfo(org.bouncycastle.asn1.tsp.TSTInfo.getInstance(obj));
    }

    public MessageImprint getMessageImprint() {
        return new MessageImprint(info.getMessageImprint());
    }

    public DERGeneralizedTime getGenTime() {
        return new DERGeneralizedTime(info.getGenTime().getTimeString());
    }

    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}
