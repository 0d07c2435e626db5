/*
 * Stand-in for the maker's cn.com.brivotia.asn1.pkcs.PKCSObjectIdentifiers (old BouncyCastle-style
 * API): the PKCS#7 content-type OIDs the callers name.
 */
package cn.com.brivotia.asn1.pkcs;

import cn.com.brivotia.asn1.DERObjectIdentifier;

public interface PKCSObjectIdentifiers {

    DERObjectIdentifier envelopedData = new DERObjectIdentifier("1.2.840.113549.1.7.3");
}
