/*
 * Holds one X.509 certificate together with its subject, issuer, serial number, validity bounds
 * and file name, and converts it to and from a flat byte form for transfer. parse(String) reads a
 * certificate file and fills every field from it. toTrans writes seven fields through writeField
 * in a fixed order, and parse(byte[]) reads them back in that same order through readField,
 * working out each next offset itself.
 */
package cn.com.brivotia.netsign.base.config;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class RAWCert implements Serializable {
	/**
	 * Fields default to empty strings, so an instance built with the no-argument constructor
	 * serializes zero-length fields (prefix byte 1, then the digit 0) rather than null markers.
	 */
	private String fileName = "";
	private String certDN = "";
	private String issuerDN = "";
	private String serialNumber = "";
	private String notBefore = "";
	private String notAfter = "";
	/**
	 * Left null when parse(byte[]) finds the certificate field missing or empty.
	 */
	private X509Certificate cert = null;
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}
	
	public String getCertDN() {
		return certDN;
	}
	
	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}
	
	public String getIssuerDN() {
		return issuerDN;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}
	
	public String getNotBefore() {
		return notBefore;
	}
	
	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}
	
	public String getNotAfter() {
		return notAfter;
	}
	
	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
	
	public X509Certificate getCert() {
		return cert;
	}
	
	/**
	 * fileName keeps only the last path component, so "cert/rawcert/a.cer" gives "a.cer". The
	 * factory is requested from the provider named INFOSEC, which must already be registered or
	 * getInstance throws NoSuchProviderException.
	 */
	public static RAWCert parse(String fileName) throws Exception {
		RAWCert rc = new RAWCert();
		File f = new File(fileName);
		rc.fileName = f.getName();
		CertificateFactory cf = CertificateFactory.getInstance("X.509","INFOSEC");
		FileInputStream in = new FileInputStream(f);
		rc.cert = (X509Certificate)cf.generateCertificate(in);
		in.close();
		rc.certDN = rc.cert.getSubjectDN().getName();
		rc.serialNumber = rc.cert.getSerialNumber().toString(10);
		rc.issuerDN = rc.cert.getIssuerDN().getName();
		// Validity bounds are kept as epoch milliseconds in decimal text, not as formatted dates.
		rc.notBefore = new StringBuffer().append(rc.cert.getNotBefore().getTime()).toString();
		rc.notAfter = new StringBuffer().append(rc.cert.getNotAfter().getTime()).toString();
		return rc;
	}
	
	/**
	 * Reads the fields in the order toTrans writes them: subject, file name, issuer, notAfter,
	 * notBefore, serial, then the encoded certificate; changing the order on one side breaks the
	 * other.
	 */
	public static RAWCert parse(byte[] bs)
		throws CertificateException,NoSuchProviderException {
		RAWCert cert = new RAWCert();
		int i = 0;
		
		cert.certDN = new String(readField(i,bs));
		// Skips past the field just read: one prefix byte, the value, and the digits of its
		// length, so a 12-character subject moves i by 1 + 12 + 2 = 15.
		i = i + 1
		   + cert.certDN.length()
		   + new StringBuffer().append(cert.certDN.length()).toString().length();

		cert.fileName= new String(readField(i,bs));
		i = i + 1
		   + cert.fileName.length()
		   + new StringBuffer().append(cert.fileName.length()).toString().length();

		  
		cert.issuerDN = new String(readField(i,bs));
		i = i + 1
		   + cert.issuerDN.length()
		   + new StringBuffer().append(cert.issuerDN.length()).toString().length();

		cert.notAfter = new String(readField(i,bs));
		i = i + 1
		   + cert.notAfter.length()
		   + new StringBuffer().append(cert.notAfter.length()).toString().length();

		cert.notBefore = new String(readField(i,bs));
		i = i + 1
		   + cert.notBefore.length()
		   + new StringBuffer().append(cert.notBefore.length()).toString().length();

		cert.serialNumber = new String(readField(i,bs));
		i = i + 1
		   + cert.serialNumber.length()
		   + new StringBuffer().append(cert.serialNumber.length()).toString().length();

		// The encoded certificate is the last field; readField returns null when i has reached the
		// end, which is the case when toTrans could not encode it, and a zero-length value also
		// leaves cert null.
		byte[] certByte = readField(i,bs);
		if (null != certByte && certByte.length > 0) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509","INFOSEC");
			ByteArrayInputStream in = new ByteArrayInputStream(certByte);
			cert.cert = (X509Certificate)cf.generateCertificate(in);
		}
		return cert;
	}
	
	/**
	 * The first byte says how many ASCII digits follow, and those digits give the value length, so
	 * byte 2, "12", then 12 bytes yields those 12 bytes. Returns null when i is at or past the
	 * end. Callers advance their own offset, since i is passed by value.
	 */
	private static byte[] readField(int i, byte[] bs) {
		if (i >= bs.length)return null;
		int bytes4length = bs[i]; i++;
		byte[] tmp = new byte[bytes4length];
		System.arraycopy(bs,i,tmp,0,bytes4length);
		i = i + bytes4length;
		int valueLengthInt = Integer.parseInt(new String(tmp));
		tmp = new byte[valueLengthInt];
		System.arraycopy(bs,i,tmp,0,valueLengthInt);
		i = i + valueLengthInt;
		return tmp;
	}
	
	/**
	 * Strings become bytes in the platform default charset, the same one the new String calls in
	 * parse(byte[]) use. If the certificate cannot be encoded the exception is logged and its
	 * field is left out, so the output ends after the serial number.
	 */
	public byte[] toTrans() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeField(out,certDN == null?null:certDN.getBytes());
		writeField(out,fileName == null?null:fileName.getBytes());
		writeField(out,issuerDN == null?null:issuerDN.getBytes());
		writeField(out,notAfter == null?null:notAfter.getBytes());
		writeField(out,notBefore == null?null:notBefore.getBytes());
		writeField(out,serialNumber == null?null:serialNumber.getBytes());
		try {
			writeField(out,cert == null?null:cert.getEncoded());
		}catch(Exception e) {ConsoleLogger.logException(e);}
		return out.toByteArray();
	}
	
	// field layout: one byte with the digit count of the length, the length as decimal text, then the value
	private void writeField(ByteArrayOutputStream out,byte[] f) throws IOException {
		int bytes4length = 0;
		int length = 0;
		// A null arrives only when a setter stored null or cert is unset.
		if (f == null) {
			out.write(0);out.write("0".getBytes());
		}else {
			length = f.length;
			// Digit count of the length: 0 gives 1, 12 gives 2, 1234 gives 4; it is written as a
			// single byte.
			bytes4length = new StringBuffer().append(length).toString().length();
			out.write(bytes4length);
			out.write(new StringBuffer().append(length).toString().getBytes());
			out.write(f);
		}	
	}
	
}
