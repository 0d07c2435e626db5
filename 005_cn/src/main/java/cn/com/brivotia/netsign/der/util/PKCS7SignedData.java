/*
 * Holds the fields of a PKCS#7 signed-data and produces its encoding lazily. getEncoded builds it
 * once through PKCS7SignedDataGenerater and caches it in p7, and setters such as setContent,
 * setCerts and setSignature set p7 to null so the next call rebuilds it. The signer's issuer is
 * kept both as a name string and as DER bytes, each derived from the other on demand through
 * X500Principal. getSignCert pairs the DER form with the serial to find the signer among certs.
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

public class PKCS7SignedData implements DERObject
{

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
	 * Cached encoding; null means getEncoded must generate it.
	 */
	private byte[] p7;

	private X509Certificate signCert;
	
	/**
	 * Keys are BigInteger values built from OID bytes; values are the attribute bytes.
	 */
	private HashMap authenticatedAttributes=new HashMap();
	
	private byte[] authenticatedAttributesData;
	
	

	public byte[] getSignedDataOID()
	{
		return signedDataOid;
	}

	public void setSignedDataOID(byte[] signedDataOID)
	{
		this.signedDataOid = signedDataOID;
	}

	public byte[] getEncoded() throws IOException, CertificateException
	{
		if(p7==null){
			p7=new PKCS7SignedDataGenerater(this).generatePKCS7SignedData();
		}
		return p7;
	}

	public byte[] getSignCertIssuerSubjectDer()
	{
		if(signCertIssuerSubjectDer!=null){		
			return signCertIssuerSubjectDer;
		}	
		if(signCertIssuerSubject!=null){		
			// X500Principal parses the string as a distinguished name and throws
			// IllegalArgumentException if it is malformed; the DER result is cached.
			X500Principal xp=new X500Principal(signCertIssuerSubject);
			signCertIssuerSubjectDer=xp.getEncoded();			
			return signCertIssuerSubjectDer;
		}
		return null;
	}

	public void setSignCertIssuerSubjectDer(byte[] signCertIssuerSubjectDer)
	{
		this.signCertIssuerSubjectDer = signCertIssuerSubjectDer;
		p7=null;
	}

	public String getDigestAlgOid()
	{
		return digestAlgOid;
	}

	public void setDigestAlgOid(String digestAlgOid)
	{
		this.digestAlgOid = digestAlgOid;
		p7=null;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
		p7=null;
	}

	public Certificate[] getCerts()
	{
		return certs;
	}

	public void setCerts(Certificate[] certs)
	{
		this.certs = certs;
		p7=null;
	}
	
	public void addCert(Certificate cert){
		p7=null;
		// Grows the array by one and puts the new certificate last; a null array becomes a
		// one-element array.
		Certificate[] tmp=certs==null?new Certificate[1]:new Certificate[certs.length+1];
		if(certs==null){
			tmp[0]=cert;
			certs=tmp;
		}else{
			System.arraycopy(certs, 0, tmp, 0, certs.length);
			tmp[certs.length]=cert;
			certs=tmp;
		}
	}

	public String getDigestEncryptionAlgOid()
	{
		return digestEncryptionAlgOid;
	}

	public void setDigestEncryptionAlgOid(String digestEncryptionAlgOid)
	{
		this.digestEncryptionAlgOid = digestEncryptionAlgOid;
		p7=null;
	}

	public String getSignCertIssuerSubject()
	{
		if(signCertIssuerSubject!=null){
			return signCertIssuerSubject;
		}
		if(signCertIssuerSubjectDer!=null){
			X500Principal xp=new X500Principal(signCertIssuerSubjectDer);
			// getName returns the RFC 2253 string form, cached for later calls.
			signCertIssuerSubject=xp.getName();
			return signCertIssuerSubject;
		}
		return null;
	}

	public void setSignCertIssuerSubject(String signCertIssuer)
	{
		this.signCertIssuerSubject = signCertIssuer;
		p7=null;
	}

	public BigInteger getSignCertSN()
	{
		return signCertSN;
	}

	public void setSignCertSN(BigInteger signCertSN)
	{
		this.signCertSN = signCertSN;
		p7=null;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public void setSignature(byte[] signature)
	{
		this.signature = signature;
		p7=null;
	}

	public X509Certificate getSignCert()
	{
		if(signCert==null){
			if(certs==null || certs.length<=0){
				return null;
			}
			X509Certificate cert=null;
			for(int i=0,length=certs.length;i<length;i++){
				try{
					// A certificate that is not an X509Certificate throws ClassCastException here,
					// which is logged and skipped.
					cert=(X509Certificate)certs[i];
				}catch(Exception e){
					ConsoleLogger.logException(e);
					continue;
				}
				// Makes sure the DER issuer exists, derived from the string if needed, before it
				// is compared.
				if(this.signCertIssuerSubjectDer==null)getSignCertIssuerSubjectDer();
				if(cert.getSerialNumber().equals(signCertSN) && DERUtil.equalsDN(cert.getIssuerX500Principal().getEncoded(), this.signCertIssuerSubjectDer)){
					return this.signCert=cert;
				}
			}
			// A failed search is not cached, so each later call searches again.
			return null;
		}
		return signCert;
	}
	
	public void putAuthenticatedAttribute(byte[] oid, byte[] value){
		// BigInteger compares by value where a byte[] key would compare by identity, so a lookup
		// with an equal array finds the entry; an empty oid throws NumberFormatException.
		authenticatedAttributes.put(new BigInteger(oid), value);
	}
	
	public byte[] getAuthenticatedAttribute(byte[] oid){
		// keys are stored as BigInteger, see putAuthenticatedAttribute
		if(oid==null || oid.length==0)return null;
		return (byte[])authenticatedAttributes.get(new BigInteger(oid));
	}
	
	public byte[] getAuthenticateAttribute(String oid){
		// The string OID must convert through DERUtil.oid2ASN1 to the same bytes used on put.
		return (byte[])authenticatedAttributes.get(new BigInteger(DERUtil.oid2ASN1(oid)));
	}

	public HashMap getAuthenticatedAttributes() {
		// Returns the map itself, so changes made by callers show up here.
		return authenticatedAttributes;
	}
	
	public void setAuthenticateAttributesData(byte[] authAttrs){
		this.authenticatedAttributesData=authAttrs;
	}
	
	public byte[] getAuthenticateAttributesData(){
		return this.authenticatedAttributesData;
	}
}
