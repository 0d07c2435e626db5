/*
 * Turns certificate bytes or files into X509Certificate objects and derives a short hex identifier
 * from a certificate's serial number. The File overload uses a factory created once when the class
 * loads.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateUtils {
	private static CertificateFactory cf;
	
	static{
		// If the lookup throws, the stack trace is printed and cf is left null.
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
		// An odd-length hex string gets a trailing zero, not a leading one: serial 0xABC gives
		// abc, then abc0.
		puid = puid + (puid.length() % 2 ==  0 ? "" : "0");
		// Keeps at most the first 32 hex characters, so a 40-digit serial is cut to 32.
		puid = puid.substring(0,Math.min(puid.length(),32));
		ConsoleLogger.logString("puid:" + puid);
		return puid;
	}
	
	public static X509Certificate generateX509Cert(byte[] certBs) throws Exception{
		return BasicNetSignAgent.generateCertificate(certBs);
	}
	
	public static X509Certificate generateX509Cert(File certFile) throws Exception{
		FileInputStream fis = null; 
		try{
			fis = new FileInputStream(certFile);
			X509Certificate c = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
			return c;
		}finally{
			if(fis != null){
				fis.close();
			}
		}
	}

}
