/*
 * Stand-in for the host application "bbms"'s cn.jalsara.bbms.common.X509CertInfo: the signer's
 * certificate as the signing service (ISignatureServiceImpl.p7VerifySignMsg) hands it to the host:
 * subject DN, serial number and the Base64 certificate.
 */
package cn.jalsara.bbms.common;

public class X509CertInfo {

	private String dn;
	private String sn;
	private byte[] body;

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
