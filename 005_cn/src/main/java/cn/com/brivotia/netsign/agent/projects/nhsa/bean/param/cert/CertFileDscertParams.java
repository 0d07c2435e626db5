/*
 * Certificate source built from a file path: getCert reads the file's raw bytes, Base64-encodes
 * them and parses the result through NetSignAgent.generateX509, and getCertId always returns null.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.FileUtils;

import java.security.cert.X509Certificate;

/**
 * 证书文件路径
 *
 */
public class CertFileDscertParams extends CertParams {
	
	private String certPath;
	
	public CertFileDscertParams(String certPath) {
		this.certPath = certPath;
	}

	@Override
	public X509Certificate getCert() throws Exception {
		// There is no empty check on the path; it goes straight to FileUtils.readFile, and any
		// read failure propagates.
		byte[] certBs = FileUtils.readFile(certPath);
		return NetSignAgent.generateX509(Base64.encode(certBs), null);
	}

	@Override
	public String getCertId() {
		return null;
	}

}
