/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.X509Extensions (old BouncyCastle-style API):
 * the extensions of a certificate by OID, read through BouncyCastle 1.78's Extensions.
 */
package cn.com.brivotia.asn1.x509;

import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1TaggedObject;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.DERObjectIdentifier;

public class X509Extensions extends ASN1Object {

    public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");
    public static final DERObjectIdentifier AuthorityKeyIdentifier = new DERObjectIdentifier("2.5.29.35");
    public static final DERObjectIdentifier CRLDistributionPoints = new DERObjectIdentifier("2.5.29.31");

    private final Extensions extensions;
    private final Hashtable<String, X509Extension> byOid = new Hashtable<String, X509Extension>();

    public X509Extensions(Extensions extensions) {
        this.extensions = extensions;
        for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
            Extension e = extensions.getExtension(oid);
            byOid.put(oid.getId(), new X509Extension(e.isCritical(), new DEROctetString(e.getExtnValue().getOctets())));
        }
    }

    public static X509Extensions getInstance(Object obj) {
        if (obj == null || obj instanceof X509Extensions) {
            return (X509Extensions) obj;
        }
        return new X509Extensions(Extensions.getInstance(obj));
    }

    /** The extensions inside a tagged value ([3] EXPLICIT in a TBSCertificate). */
    public static X509Extensions getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new X509Extensions(Extensions.getInstance(obj.getBCTagged(), explicit));
    }

    /** The extension of that OID, or null. */
    public X509Extension getExtension(ASN1ObjectIdentifier oid) {
        return byOid.get(oid.getId());
    }

    public ASN1Primitive toASN1Primitive() {
        return extensions.toASN1Primitive();
    }
}
