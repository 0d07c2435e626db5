/*
 * Turns certificate bytes or files into X509Certificate objects and derives a short hex identifier
 * from a certificate serial number. Byte input goes through NetSignAgentUtil. File input uses one
 * shared X.509 factory from the INFOSEC provider, built when the class loads.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateUtils {

	/**
	 * This stays null if the provider lookup in the static block throws, because those exceptions
	 * are only printed.
	 */
	private static CertificateFactory cf;
	static{
		try {
			cf = CertificateFactory.getInstance("X.509", "INFOSEC");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	}
	
	public static String getPuid(X509Certificate cert){
		String puid = cert.getSerialNumber().toString(16);
		// An odd-length hex string gets a 0 added at the end, not the front: serial 0x123 gives
		// 123, then 1230. The result is then cut to at most 32 characters.
		puid += (puid.length() % 2 == 1 ? "0" : "");
		puid = puid.substring(0, Math.min(puid.length(), 32));
		
		ConsoleLogger.logString("puid:" + puid);
		return puid;
	}
	
	public static X509Certificate generateX509Cert(byte[] certBs){
		try {
			return NetSignAgentUtil.generateCertificate(certBs);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and turned into a null return, so callers must test for null.
			return null;
		}
	}
	
	public static X509Certificate generateX509Cert(File certFile)
			throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(certFile);
			X509Certificate c = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
			return c;
		} finally {
			if (fis != null)
				fis.close();
		}
	}
}
