/*
 * Certificate source given by an issuer DN and a serial number: getCert always returns null, and
 * getCertId returns the serial number as stored, with no blank check.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert;

import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;

import java.security.cert.X509Certificate;

/**
 * 证书 颁发者DN+sn
 *
 */
public class CertIssuserdnsnParams extends CertParams {
	
	private String issuer;
	
	private String sn;
	
	public CertIssuserdnsnParams(String issuer, String sn) {
		this.issuer = issuer;
		this.sn = sn;
	}

	@Override
	public X509Certificate getCert() {
		return null;
	}

	@Override
	public String getCertId() {
		return sn;
	}

}
