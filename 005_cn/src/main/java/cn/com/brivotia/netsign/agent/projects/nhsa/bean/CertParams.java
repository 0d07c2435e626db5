/*
 * Abstract certificate source: subclasses supply a parsed X509 certificate, which may throw, or an
 * identifier string.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

import java.security.cert.X509Certificate;

public abstract class CertParams {

	/**
	 * 获取证书
	 */
	public abstract X509Certificate getCert() throws Exception;

	/**
	 * 获取证书ID
	 */
	public abstract String getCertId();
}
