/*
 * Stand-in for the maker's cn.com.brivotia.asn1.cms.SignerIdentifier (old BouncyCastle-style API,
 * reached through SignerInfo.getSID()): issuerAndSerialNumber or [0] subjectKeyIdentifier.
 */
package cn.com.brivotia.asn1.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.DEREncodable;

public class SignerIdentifier extends ASN1Object {

    protected final org.bouncycastle.asn1.cms.SignerIdentifier sid;

    protected SignerIdentifier(org.bouncycastle.asn1.cms.SignerIdentifier sid) {
        this.sid = sid;
    }

    public DEREncodable getId() {
        return ASN1Bridge.toEncodable(sid.getId());
    }

    public ASN1Primitive toASN1Primitive() {
        return sid.toASN1Primitive();
    }
}
