/*
 * Models a PKCS#7 signed-data message whose DER form is built lazily by PKCS7SignedDataGenerater
 * from the fields and cached in p7. Most setters clear p7 so that the next getEncoded rebuilds it,
 * but setSignedDataOID, putAuthenticatedAttribute and setAuthenticateAttributesData leave it in
 * place. The signer's issuer is held both as a string and as DER, each derived from the other on
 * first request. getSignCert uses the DER form together with the serial number to pick the signer
 * out of certs.
 */
package cn.com.brivotia.netsign.der.util;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public class PKCS7SignedData implements DERObject {
    private byte[] signedDataOid;
    private String digestAlgOid;
    private byte[] content;
    private Certificate[] certs;
    private String digestEncryptionAlgOid;
    private String signCertIssuerSubject;
    private byte[] signCertIssuerSubjectDer;
    private BigInteger signCertSN;
    private byte[] signature;
    /**
     * Cached encoding; null means getEncoded must regenerate it.
     */
    private byte[] p7;
    /**
     * Signer certificate found by getSignCert. setCerts and addCert do not reset it, so an earlier
     * match keeps being returned.
     */
    private X509Certificate signCert;
    /**
     * Keys are BigInteger values of the OID bytes, so arrays that differ only in leading sign
     * bytes, such as {0x00,0x05} and {0x05}, share one key.
     */
    private HashMap authenticatedAttributes = new HashMap();
    private byte[] authenticatedAttributesData;
    
    public PKCS7SignedData() { }
     
    public byte[] getSignedDataOID() {
        return signedDataOid;
    }
    
    public void setSignedDataOID(byte[] signedDataOID) {
        this.signedDataOid = signedDataOID;
    }
    
    public byte[] getEncoded() throws IOException, CertificateException {
        if(p7 == null) {
            p7 = new PKCS7SignedDataGenerater(this).generatePKCS7SignedData();
        }
        return p7;
    }
    
    public byte[] getSignCertIssuerSubjectDer() {
        // If only the string form is set, X500Principal encodes it once and the result is cached;
        // a malformed name throws IllegalArgumentException.
        if(signCertIssuerSubjectDer != null) {
            return signCertIssuerSubjectDer;
        } else if(signCertIssuerSubject != null) {
            X500Principal xp = new X500Principal(signCertIssuerSubject);
            signCertIssuerSubjectDer = xp.getEncoded();
            return signCertIssuerSubjectDer;
        } else {
            return null;
        }
    }
    
    public void setSignCertIssuerSubjectDer(byte[] signCertIssuerSubjectDer) {
        this.signCertIssuerSubjectDer = signCertIssuerSubjectDer;
        p7 = null;
    }

    public String getDigestAlgOid() {
        return digestAlgOid;
    }
    
    public void setDigestAlgOid(String digestAlgOid) {
        this.digestAlgOid = digestAlgOid;
        p7 = null;
    }

    public byte[] getContent() {
        return content;
    }
    
    public void setContent(byte[] content) {
        this.content = content;
        p7 = null;
    }
    
    public Certificate[] getCerts() {
        return certs;
    }
    
    public void setCerts(Certificate[] certs) {
        this.certs = certs;
        p7 = null;
    }
    
    public void addCert(Certificate cert) {
        p7 = null;
        // The array grows by one slot per call and keeps its order: two certificates become a
        // three-slot copy with the new one at index 2. Duplicates are not checked.
        Certificate[] tmp = certs == null ? new Certificate[1] : new Certificate[certs.length + 1];
        if(certs == null) {
            tmp[0] = cert;
            certs = tmp;
        } else {
            System.arraycopy(certs, 0, tmp, 0, certs.length);
            tmp[certs.length] = cert;
            certs = tmp;
        }
        
    }
    
    public String getDigestEncryptionAlgOid() {
        return digestEncryptionAlgOid;
    }
    
    public void setDigestEncryptionAlgOid(String digestEncryptionAlgOid) {
        this.digestEncryptionAlgOid = digestEncryptionAlgOid;
        p7 = null;
    }
    
    public String getSignCertIssuerSubject() {
        // The string form comes from X500Principal.getName in RFC 2253 layout and is cached after
        // the first derivation. Setting one form does not clear a cached copy of the other.
        if(signCertIssuerSubject != null) {
            return signCertIssuerSubject;
        } else if(signCertIssuerSubjectDer != null) {
            X500Principal xp = new X500Principal(signCertIssuerSubjectDer);
            signCertIssuerSubject = xp.getName();
            return signCertIssuerSubject;
        } else {
            return null;
        }
    }
    
    public void setSignCertIssuerSubject(String signCertIssuer) {
        this.signCertIssuerSubject = signCertIssuer;
        p7 = null;
    }
    
    public BigInteger getSignCertSN() {
        return signCertSN;
    }
    
    public void setSignCertSN(BigInteger signCertSN) {
        this.signCertSN = signCertSN;
        p7 = null;
    }
    
    public byte[] getSignature() {
        return signature;
    }
    
    public void setSignature(byte[] signature) {
        this.signature = signature;
        p7 = null;
    }

    public X509Certificate getSignCert() {
        if(signCert == null) {
        	if(certs == null || certs.length <= 0) {
        		return null;
        	}
            X509Certificate cert = null;
            int length = certs.length;
            for(int i = 0; i < length; i++) {
                try {
                    // An entry that is not an X509Certificate fails the cast; it is logged and
                    // skipped.
                    cert = (X509Certificate)certs[i];
                } catch (Exception e) {
                	ConsoleLogger.logException(e);
                    continue;
                }
                // Derives the issuer DER from the string form if needed. A match requires both the
                // serial number and the issuer to agree according to DERUtil.
                if(signCertIssuerSubjectDer == null) {
                    getSignCertIssuerSubjectDer();
                }
                if(DERUtil.equalsSN(signCertSN, cert.getSerialNumber()) &&
                        DERUtil.equalsDN(cert.getIssuerX500Principal().getEncoded(), signCertIssuerSubjectDer)) {
                    signCert = cert;
                    return cert;
                }
            }
            // When no entry matches, null is returned and nothing is cached, so the scan repeats
            // on the next call.
            return null;
        } else {
            return signCert;
        }
        
    }
    
    public void putAuthenticatedAttribute(byte[] oid, byte[] value) {
        // new BigInteger rejects an empty array with NumberFormatException.
        authenticatedAttributes.put(new BigInteger(oid), value);
    }
    
    public byte[] getAuthenticatedAttribute(byte[] oid) {
        // keys are stored as BigInteger, see putAuthenticatedAttribute
        if(oid == null || oid.length == 0) {
            return null;
        }
        return (byte[])authenticatedAttributes.get(new BigInteger(oid));
    }
    
    public byte[] getAuthenticateAttribute(String oid) {
        // Converts the OID string with DERUtil.oid2ASN1 and looks it up under the same BigInteger
        // key scheme.
        return (byte[])authenticatedAttributes.get(new BigInteger(DERUtil.oid2ASN1(oid)));
    }
    
    public HashMap getAuthenticatedAttributes() {
        // Returns the live map, so changes made by callers alter this object without clearing p7.
        return authenticatedAttributes;
    }
    
    public void setAuthenticateAttributesData(byte[] authAttrs) {
        // Stored separately from the attribute map; nothing here keeps the two in step.
        authenticatedAttributesData = authAttrs; 
    }
    
    public byte[] getAuthenticateAttributesData() {
        return authenticatedAttributesData;
    }

	
}
