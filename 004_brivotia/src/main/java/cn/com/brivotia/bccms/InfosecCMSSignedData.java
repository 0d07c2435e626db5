package cn.com.brivotia.bccms;

import java.security.cert.X509Certificate;

/**
 * What BCCMSSignedDataParser reads from a CMS SignedData: the content (null when detached), the
 * first signer's signature, digest algorithm OID, message digest attribute and signed bytes, its
 * certificate and all certificates of the package.
 */
public class InfosecCMSSignedData {

	/**
	 * The setters keep the arrays and certificates given, so later changes by the caller show
	 * through the getters.
	 */
	private byte[] content;
	private byte[] signature;
	/**
	 * The digest algorithm OID as text, not an algorithm name.
	 */
	private String digestAlg;
	private byte[] contentDigest;
	private byte[] tbs;
	private X509Certificate signCert;
	private X509Certificate[] certChain;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public byte[] getContentDigest() {
		return contentDigest;
	}

	public void setContentDigest(byte[] contentDigest) {
		this.contentDigest = contentDigest;
	}

	public byte[] getTbs() {
		return tbs;
	}

	public void setTbs(byte[] tbs) {
		this.tbs = tbs;
	}

	public X509Certificate getSignCert() {
		return signCert;
	}

	public void setSignCert(X509Certificate signCert) {
		this.signCert = signCert;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}

	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}
}
