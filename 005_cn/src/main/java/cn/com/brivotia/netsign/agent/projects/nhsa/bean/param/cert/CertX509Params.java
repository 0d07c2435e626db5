/*
 * Certificate source wrapping an already parsed X509 certificate: getCert returns that object as
 * given, possibly null, and getCertId always returns null.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert;

import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;

import java.security.cert.X509Certificate;

/**
 * 证书 X509
 *
 */
public class CertX509Params extends CertParams {
	
	private X509Certificate cert;
	
	public CertX509Params(X509Certificate cert) {
		this.cert = cert;
	}

	@Override
	public X509Certificate getCert() {
		return cert;
	}

	@Override
	public String getCertId() {
		return null;
	}

}
