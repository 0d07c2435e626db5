/*
 * Mutable bean of inputs for CertificateGenerater, with no checks of its own; the generator
 * dereferences every field but extensions, so all the others must be set first.
 */
package cn.com.brivotia.netsign.der.util;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * The fields of an X.509 v3 certificate to be encoded by CertificateGenerater. Issuer and subject
 * are DN strings in the form javax.security.auth.x500.X500Principal reads; extensions is a list of
 * Extension.
 */
public class Certificate {

	/**
	 * Encoded from BigInteger.toByteArray, the minimal two's-complement form that a DER INTEGER
	 * expects.
	 */
	private BigInteger serailNumber;
	private String issuer;
	private String subject;
	/**
	 * Dates are written in UTC, with whole seconds only.
	 */
	private Date notBefore;
	private Date notAfter;
	/**
	 * Dotted OID used in both signatureAlgorithm fields, with no parameters.
	 */
	private String signatureAlgOid;
	/**
	 * Its getEncoded bytes become the subjectPublicKeyInfo unchanged.
	 */
	private PublicKey subjectKeyInfo;
	/**
	 * Each element is cast to Extension; null or empty leaves out the extensions field.
	 */
	private List extensions;

	public BigInteger getSerailNumber() {
		return serailNumber;
	}

	public void setSerailNumber(BigInteger serailNumber) {
		this.serailNumber = serailNumber;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public String getSignatureAlgOid() {
		return signatureAlgOid;
	}

	public void setSignatureAlgOid(String signatureAlgOid) {
		this.signatureAlgOid = signatureAlgOid;
	}

	public PublicKey getSubjectKeyInfo() {
		return subjectKeyInfo;
	}

	public void setSubjectKeyInfo(PublicKey subjectKeyInfo) {
		this.subjectKeyInfo = subjectKeyInfo;
	}

	public List getExtensions() {
		return extensions;
	}

	public void setExtensions(List extensions) {
		this.extensions = extensions;
	}
}
