/*
 * Certificate source built from a Base64 string: getCert parses it into an X509 certificate
 * through NetSignAgent.generateX509, and getCertId always returns null.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;

import java.security.cert.X509Certificate;

/**
 * 证书 Base64编码
 *
 */
public class CertDscertParams extends CertParams {
	
	private String certBase64;
	
	public CertDscertParams(String certBase64) {
		this.certBase64 = certBase64;
	}

	@Override
	public X509Certificate getCert() throws Exception {
		// A null, empty or whitespace-only string yields null instead of reaching the parser, so
		// callers must handle a null certificate.
		if(certBase64 == null || certBase64.trim().length() == 0) {
			// 证书Base64编码为空
			return null;
		}
		return NetSignAgent.generateX509(certBase64, null);
	}

	@Override
	public String getCertId() {
		return null;
	}

}
