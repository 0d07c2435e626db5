/*
 * A serializable holder for the values of an XML Signature KeyInfo element. It carries a key name,
 * an RSA modulus and exponent as strings, a retrieval method URI with its type and transform,
 * X.509 issuer, serial number, subject key identifier and subject name, and an array of
 * certificates. Each property is read and written through a plain getter and setter that do no
 * checks or conversion.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.security.cert.X509Certificate;

public class XMLKeyInfo implements Serializable{
	private static final long serialVersionUID = -3579428100491339251L;
	private String KeyName;
	private String RSAModulus;
	private String RSAExponent;
	private String RetrievalMethodURI;
	/**
	 * Starts as the xmldsig RSAKeyValue type URI, so a caller that sets only the retrieval URI
	 * still gets a type.
	 */
	private String RetrievalMethodType = "http://www.w3.org/2000/09/xmldsig#RSAKeyValue";
	/**
	 * Starts as the xmldsig base64 transform URI until a caller replaces it.
	 */
	private String RetrievalMethodTransform = "http://www.w3.org/2000/09/xmldsig#base64";
	private String X509IssuerName;
	private String X509SerialNumber;
	private String X509SKI;
	private String X509SubjectName;
	private X509Certificate[] X509Certs;


	public String getKeyName() {
		return KeyName;
	}
	public void setKeyName(String keyName) {
		KeyName = keyName;
	}
	public String getRSAModulus() {
		return RSAModulus;
	}
	public void setRSAModulus(String modulus) {
		RSAModulus = modulus;
	}
	public String getRSAExponent() {
		return RSAExponent;
	}
	public void setRSAExponent(String exponent) {
		RSAExponent = exponent;
	}
	public String getRetrievalMethodURI() {
		return RetrievalMethodURI;
	}
	public void setRetrievalMethodURI(String retrievalMethodURI) {
		RetrievalMethodURI = retrievalMethodURI;
	}
	public String getRetrievalMethodType() {
		return RetrievalMethodType;
	}
	public void setRetrievalMethodType(String retrievalMethodType) {
		RetrievalMethodType = retrievalMethodType;
	}
	public String getRetrievalMethodTransform() {
		return RetrievalMethodTransform;
	}
	public void setRetrievalMethodTransform(String retrievalMethodTransform) {
		RetrievalMethodTransform = retrievalMethodTransform;
	}
	public String getX509IssuerName() {
		return X509IssuerName;
	}
	public void setX509IssuerName(String issuerName) {
		X509IssuerName = issuerName;
	}
	public String getX509SerialNumber() {
		return X509SerialNumber;
	}
	public void setX509SerialNumber(String serialNumber) {
		X509SerialNumber = serialNumber;
	}
	public String getX509SKI() {
		return X509SKI;
	}
	public void setX509SKI(String x509ski) {
		X509SKI = x509ski;
	}
	public String getX509SubjectName() {
		return X509SubjectName;
	}
	public void setX509SubjectName(String subjectName) {
		X509SubjectName = subjectName;
	}
	public X509Certificate[] getX509Certs() {
		return X509Certs;
	}
	/**
	 * The array is stored as given and not copied, so later changes to it by the caller show
	 * through getX509Certs.
	 */
	public void setX509Certs(X509Certificate[] certs) {
		X509Certs = certs;
	}
}
