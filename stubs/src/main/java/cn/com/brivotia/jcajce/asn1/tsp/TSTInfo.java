/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.tsp.TSTInfo (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 one, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.tsp;

import cn.com.brivotia.jcajce.asn1.DERGeneralizedTime;

public class TSTInfo extends cn.com.brivotia.asn1.tsp.TSTInfo {

    private TSTInfo(org.bouncycastle.asn1.tsp.TSTInfo info) {
        super(info);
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
}
