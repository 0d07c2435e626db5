/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.SignerIdentifier (BouncyCastle-style
 * API, reached through SignerInfo.getSID()): the cn.com.brivotia.asn1 one, giving this package
 * family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import cn.com.brivotia.jcajce.asn1.ASN1Bridge;
import cn.com.brivotia.jcajce.asn1.DEREncodable;

public class SignerIdentifier extends cn.com.brivotia.asn1.cms.SignerIdentifier {

    SignerIdentifier(org.bouncycastle.asn1.cms.SignerIdentifier sid) {
        super(sid);
    }

    public DEREncodable getId() {
        return ASN1Bridge.toEncodable(sid.getId());
    }
}
