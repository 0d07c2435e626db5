/*
 * Certificate source that names a certificate by ID only: getCert always returns null, and
 * getCertId returns the ID.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert;

import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;

import java.security.cert.X509Certificate;

/**
 * 证书ID
 *
 */
public class CertIdParams extends CertParams {
	
	private String certId;
	
	public CertIdParams(String certId) {
		this.certId = certId;
	}

	@Override
	public X509Certificate getCert() {
		// 证书ID无需返回证书
		return null;
	}

	@Override
	public String getCertId() {
		// A null, empty or blank ID is reported as null; any other value is returned as stored,
		// untrimmed.
		if(certId == null || certId.trim().length() == 0) {
			// 证书ID为空
			return null;
		}
		return certId;
	}

}
