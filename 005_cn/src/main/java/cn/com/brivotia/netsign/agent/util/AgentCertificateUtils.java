/*
 * Turns certificate bytes into an X509Certificate. Bytes that DataUtil.maybeBase64 accepts are
 * Base64-decoded first. The result is then parsed by an X.509 CertificateFactory from a named
 * security provider, and null input gives null.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AgentCertificateUtils {

	public static X509Certificate generateCertFromByte(byte[] certBs) throws Exception{
		if (certBs == null) {
			return null;
		}
		/**
		 * base64编码后的证书
		 */
		if (DataUtil.maybeBase64(certBs)) {
			certBs = Base64.decode(certBs);
		}
		ByteArrayInputStream bai = null;
		try {
			// getInstance with a provider name throws NoSuchProviderException when that provider
			// is not registered.
			CertificateFactory cf = CertificateFactory.getInstance("X.509","INFOSEC");
			bai = new ByteArrayInputStream(certBs);
			X509Certificate cert = (X509Certificate) cf.generateCertificate(bai);
			return cert;
		} finally {
			if (bai != null) {
				bai.close();
			}
		}
	}
}
