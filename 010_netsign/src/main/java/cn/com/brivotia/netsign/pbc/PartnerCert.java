package cn.com.brivotia.netsign.pbc;

/**
 * One certificate entry of a certificate list file: the subject DN the bank declares and its digital signature (a PKCS#7
 * signed data that carries the signing certificate).
 */
public class PartnerCert {
	private String subject;
	/**
	 * Never empty when built by PartnerCertsFile. The getter hands out this same array.
	 */
	private byte[] detached;

	PartnerCert(String subject, byte[] detached) {
		this.subject = subject;
		this.detached = detached;
	}

	public String getSubject() {
		return subject;
	}

	public byte[] getDetached() {
		return detached;
	}
}
