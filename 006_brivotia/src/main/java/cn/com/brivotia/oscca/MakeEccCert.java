/*
 * Interactive console tool that re-issues SM2 certificates and signs them with a CA key held in a
 * device reached through SDFJNI. main registers the INFOSEC provider and opens a device session.
 * It then runs makeCA, which fills the static CA fields that the two later steps use for the
 * issuer and the signing key. Each step reads an existing certificate for its validity dates and
 * extensions, builds and signs a new TBS, and writes the result beside the input file. Once the
 * user steps have set crluri, genExtension rewrites the CRL distribution points extension.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.der.util.Certificate;
import cn.com.brivotia.netsign.der.util.CertificateGenerater;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.der.util.Extension;
import cn.com.brivotia.netsign.der.util.PublicKey;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Set;

public class MakeEccCert {
	
	/**
	 * Holds the certificate bytes for the step that is running: first the parsed input file, then
	 * the newly generated certificate that is written out.
	 */
	private static byte[] certBs;
	
	/**
	 * Set only by makeCA; the two user-certificate steps read the CA DN, key index and password
	 * from here, so makeCA must run before them.
	 */
	private static String CACertFile;
	private static int CAKeyIndex;
	private static String CAKeyPass;
	private static String CADN;
	
	/**
	 * Stays null through makeCA, so the CA certificate keeps its own CRL extension. Once a user
	 * step sets it, genExtension rewrites that extension, and even an empty answer produces an
	 * empty URI.
	 */
	private static String crluri;

	public static void main(String[] args) throws Exception{
		
		System.out.println("Generate SM2 certificates");
		
		// Registers the provider that the "INFOSEC" lookups below need; without it
		// CertificateFactory.getInstance throws NoSuchProviderException.
		Security.addProvider(new InfosecProvider());
		
		CryptoUtil.debug = true;
		
		//先连接加密机
		SDFJNI.connectDev();
		// The device connection and session must be open before any exportPublicKey or
		// SM2SignWithInnerKey call.
		SDFJNI.openSession();
		
		makeCA();
		
		// An empty file-name answer skips a step, and the next step still runs.
		makeKeySignCert();
		makeServerSignCert();
	}
	
	private static void makeServerSignCert() throws Exception{
		System.out.println("Generate the sign cer for netsignserver");
		
		System.out.print("Sign cert file:");
		// Reads one answer of at most 100 bytes. trim drops the trailing newline and the unfilled
		// zero bytes, which are below U+0020. A longer answer leaves the rest on stdin for the
		// next prompt.
		byte[] readed = new byte[100];
		System.in.read(readed);
		String userCertFile = new String(readed).trim();
		
		// The string is never null, so only an empty answer ends this step.
		if(userCertFile == null || userCertFile.equals("")){
			return;
		}
		
		FileInputStream in = new FileInputStream(userCertFile);
		// Treats available() as the file length and reads the file in a single call.
		certBs = new byte[in.available()];
		in.read(certBs);
		
		System.out.print("Sign cert serial number(radix 16):");
		readed = new byte[100];
		System.in.read(readed);
		// Parsed as hexadecimal, so "1F4" gives 500; an empty or non-hex answer throws
		// NumberFormatException and ends the run.
		BigInteger serailNumber = new BigInteger(new String(readed).trim(), 16);
		
		System.out.print("Sign cert DN:");
		readed = new byte[100];
		System.in.read(readed);
		String certdn = new String(readed).trim();
		
		System.out.print("Key index:");
		readed = new byte[100];
		System.in.read(readed);
		int keyindex = Integer.parseInt(new String(readed).trim());
		
		System.out.print("Crl distribution point URI(ldaps://203.0.113.10:389/O=ca,CN=crl1):");
		readed = new byte[100];
		System.in.read(readed);
		crluri = new String(readed).trim();
		
		ByteArrayInputStream cin = new ByteArrayInputStream(certBs);
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509",
												"INFOSEC");
		// The input certificate supplies only the validity dates and extensions; the serial
		// number, subject and key come from the prompts and the device.
		X509Certificate c = (X509Certificate)cf.generateCertificate(cin);
		
		Certificate cp = new Certificate();
		
		cp.setSerailNumber(serailNumber);
		cp.setIssuer(CADN);
		cp.setSignatureAlgOid("1.2.156.197.1.501");
		cp.setNotAfter(c.getNotAfter());
		cp.setNotBefore(c.getNotBefore());
		cp.setSubject(certdn);
			
		PublicKey pubk = new PublicKey();
		pubk.setKeyAlgOid("1.2.840.10045.2.1");
		pubk.setKeyLength(7);
		// Only the first 64 bytes of the device result are copied below, so a shorter result
		// throws IndexOutOfBoundsException.
		byte[] pubkbs = SDFJNI.exportPublicKey(keyindex);
		// 0x00 0x04 prefix followed by the 64-byte X||Y point
		byte[] tmp = new byte[66];
		tmp[0] = 0x00;
		tmp[1] = 0x04;
		System.arraycopy(pubkbs, 0, tmp, 2, 64);
		pubk.setKey(tmp);
		cp.setSubjectKeyInfo(pubk);
			
		ArrayList extensions = genExts(c);
		cp.setExtensions(extensions);
		CertificateGenerater cg = new CertificateGenerater(cp);
		byte[] tbs = cg.generateTBSCertificate();
		// Signs the to-be-signed bytes over SM3 with the CA key stored in the device under
		// CAKeyIndex and CAKeyPass; the result becomes the certificate's signature value.
		byte[] signed = SDFJNI.SM2SignWithInnerKey(tbs, "SM3",
				CAKeyIndex, CAKeyPass, null, null);
		
		cg.setSignature(signed);
		
		certBs = cg.generateCertificate();
		// The output sits beside the input, so server.cer becomes server.cer.4netsign.cer.
		FileOutputStream out = new FileOutputStream(userCertFile + ".4netsign.cer");
		CryptoUtil.debug("Sign cert for usbkey", certBs);
		out.write(certBs);
		out.flush();
		System.out.println("Generate sign cert for netsignserver finished.");
	}
	
	/**
	 * Same flow as makeServerSignCert but without a key-index prompt: the subject key is taken
	 * from the input certificate's own DER rather than from the device.
	 */
	private static void makeKeySignCert() throws Exception{
		System.out.println("Generate the sign cer for usb key");
		
		System.out.print("Sign cert file:");
		byte[] readed = new byte[100];
		System.in.read(readed);
		String userCertFile = new String(readed).trim();
		
		if(userCertFile == null || userCertFile.equals("")){
			return;
		}
		
		FileInputStream in = new FileInputStream(userCertFile);
		certBs = new byte[in.available()];
		in.read(certBs);
		
		System.out.print("Sign cert serial number(radix 16):");
		readed = new byte[100];
		System.in.read(readed);
		BigInteger serailNumber = new BigInteger(new String(readed).trim(), 16);
		
		System.out.print("Sign cert DN:");
		readed = new byte[100];
		System.in.read(readed);
		String certdn = new String(readed).trim();
		
		System.out.print("Crl distribution point URI(ldaps://203.0.113.10:389/O=ca,CN=crl1):");
		readed = new byte[100];
		System.in.read(readed);
		crluri = new String(readed).trim();
		
		ByteArrayInputStream cin = new ByteArrayInputStream(certBs);
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509",
												"INFOSEC");
		X509Certificate c = (X509Certificate)cf.generateCertificate(cin);
		
		Certificate cp = new Certificate();
		
		cp.setSerailNumber(serailNumber);
		cp.setIssuer(CADN);
		cp.setSignatureAlgOid("1.2.156.197.1.501");
		cp.setNotAfter(c.getNotAfter());
		cp.setNotBefore(c.getNotBefore());
		cp.setSubject(certdn);
			
		PublicKey pubk = new PublicKey();
		pubk.setKeyAlgOid("1.2.840.10045.2.1");
		pubk.setKeyLength(7);
		// walk the DER structure down to the subject public key bits of the input cert
		byte[] bs = DERUtil.getDERInnerData(certBs);
		bs = DERUtil.getDERInnerData(bs);
		bs = DERUtil.getDERInnerData(bs, 7);
		bs = DERUtil.getDERInnerData(bs, 2);
		// Unlike the device path, no 0x00 0x04 prefix is added here; the bytes are passed on
		// exactly as the DER walk returns them.
		pubk.setKey(bs);
		cp.setSubjectKeyInfo(pubk);
			
		ArrayList extensions = genExts(c);
		cp.setExtensions(extensions);
		CertificateGenerater cg = new CertificateGenerater(cp);
		byte[] tbs = cg.generateTBSCertificate();
		byte[] signed = SDFJNI.SM2SignWithInnerKey(tbs, "SM3",
				CAKeyIndex, CAKeyPass, null, null);
		cg.setSignature(signed);
		
		certBs = cg.generateCertificate();
		FileOutputStream out = new FileOutputStream(userCertFile + ".4usbkey.cer");
		CryptoUtil.debug("Sign cert for usbkey", certBs);
		out.write(certBs);
		out.flush();
		System.out.println("Generate sign cert for usbkey finished.");
	}
	
	/**
	 * Re-issues the CA certificate itself. The serial number and dates come from the input file,
	 * the subject and issuer are both the typed DN, and the key comes from the device at
	 * CAKeyIndex, so the CA signs its own public key.
	 */
	private static void makeCA() throws Exception{
		System.out.print("CA cert file:");
		byte[] readed = new byte[100];
		System.in.read(readed);
		CACertFile = new String(readed).trim();
		
		FileInputStream in = new FileInputStream(CACertFile);
		certBs = new byte[in.available()];
		in.read(certBs);
		
		System.out.print("CA key index:");
		readed = new byte[100];
		System.in.read(readed);
		CAKeyIndex = Integer.parseInt(new String(readed).trim());
		
		System.out.print("CA key password:");
		readed = new byte[100];
		System.in.read(readed);
		CAKeyPass = new String(readed).trim();
		
		System.out.print("CA CertDN:");
		readed = new byte[100];
		System.in.read(readed);
		CADN = new String(readed).trim();
		
		ByteArrayInputStream cin = new ByteArrayInputStream(certBs);
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509",
												"INFOSEC");
		X509Certificate c = (X509Certificate)cf.generateCertificate(cin);
		
		Certificate cp = new Certificate();
		
		cp.setSerailNumber(c.getSerialNumber());
		cp.setIssuer(CADN);
		cp.setSignatureAlgOid("1.2.156.197.1.501");
		cp.setNotAfter(c.getNotAfter());
		cp.setNotBefore(c.getNotBefore());
		cp.setSubject(CADN);
			
		PublicKey pubk = new PublicKey();
		pubk.setKeyAlgOid("1.2.840.10045.2.1");
		pubk.setKeyLength(7);
		byte[] pubkbs = SDFJNI.exportPublicKey(CAKeyIndex);
		// 0x00 0x04 prefix followed by the 64-byte X||Y point
		byte[] tmp = new byte[66];
		tmp[0] = 0x00;
		tmp[1] = 0x04;
		System.arraycopy(pubkbs, 0, tmp, 2, 64);
		pubk.setKey(tmp);
		cp.setSubjectKeyInfo(pubk);
			
		ArrayList extensions = genExts(c);
		cp.setExtensions(extensions);
		CertificateGenerater cg = new CertificateGenerater(cp);
		byte[] tbs = cg.generateTBSCertificate();
		byte[] signed = SDFJNI.SM2SignWithInnerKey(tbs, "SM3",
				CAKeyIndex, CAKeyPass, null, null);
		cg.setSignature(signed);
		
		certBs = cg.generateCertificate();
		// For example, ca.cer becomes ca.cer.new.cer.
		FileOutputStream out = new FileOutputStream(CACertFile + ".new.cer");
		CryptoUtil.debug("ca cert",certBs);
		out.write(certBs);
		out.flush();
		System.out.println("Create CA cert finished.");
	}
	
	/**
	 * Builds the new extension list from the input certificate, critical extensions first.
	 * genExtension may supply a replacement; otherwise the original DER value is copied under the
	 * same OID.
	 */
	private static ArrayList genExts(X509Certificate cert){
		ArrayList extensions = new ArrayList();
		Extension e;
			
		// Per the X509Extension contract, this set is null when the certificate has no extensions,
		// which is why both loops are guarded.
		Set oids = cert.getCriticalExtensionOIDs();
		
		if(oids != null){
			String[] oidstrs = (String[])oids.toArray(new String[0]);
			for(int i = 0;i < oidstrs.length;i++){
				e = genExtension(oidstrs[i], true);
				if(e == null){
					e = new Extension();
					e.setOid(oidstrs[i]);
					e.setCritical(true);
					// getExtensionValue returns the DER OCTET STRING that wraps the value, the
					// same outer form that genExtension builds.
					e.setValue(cert.getExtensionValue(oidstrs[i]));
				}
				extensions.add(e);
			}
		}
		
		oids = cert.getNonCriticalExtensionOIDs();
		
		if(oids != null){
			String[] oidstrs = (String[])oids.toArray(new String[0]);
			for(int i = 0;i < oidstrs.length;i++){
				e = genExtension(oidstrs[i], false);
				if(e == null){
					// Non-critical copies never call setCritical, so they keep whatever default
					// Extension has.
					e = new Extension();
					e.setOid(oidstrs[i]);
					e.setValue(cert.getExtensionValue(oidstrs[i]));
				}
				extensions.add(e);
			}
			return extensions;
		}else
			return extensions;
	}
	
	private static Extension genExtension(String oid,boolean critical){
		// Only the CRL distribution points OID is replaced, and only after crluri has been set;
		// returning null tells genExts to copy the original.
		if(oid.equals(X509Extensions.CRLDistributionPoints.getId()) && crluri != null){
			byte[] bs = crluri.getBytes();
			// Wraps the URI innermost first: 134 is the [6] URI GeneralName, 160 is the [0]
			// fullName, 160 is the [0] distributionPoint, 48 is the DistributionPoint SEQUENCE, 48
			// is the list SEQUENCE, and 4 is the extension's OCTET STRING.
			bs = DERUtil.generateDERCode(134, bs);
			bs = DERUtil.generateDERCode(160, bs);
			bs = DERUtil.generateDERCode(160, bs);
			bs = DERUtil.generateDERCode(48, bs);
			bs = DERUtil.generateDERCode(48, bs);
			bs = DERUtil.generateDERCode(4, bs);
			
			Extension e = new Extension();
			e.setOid(oid);
			e.setCritical(critical);
			e.setValue(bs);
			return e;
		}
		return null;
	}

}
