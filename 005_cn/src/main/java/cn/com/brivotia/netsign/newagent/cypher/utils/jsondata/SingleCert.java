/*
 * Mutable holder for a cert string and a certDN string, both null until set.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils.jsondata;

public class SingleCert {
	private String cert;
	private String certDN;

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getCertDN() {
		return certDN;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}

}
