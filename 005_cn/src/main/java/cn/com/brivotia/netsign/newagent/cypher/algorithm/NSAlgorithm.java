package cn.com.brivotia.netsign.newagent.cypher.algorithm;

/**
 * An algorithm with its parameters: a cipher name and iv, an SM2 cipher format, or a digest with the SM2 uid and
 * signature format. Unset fields stay null.
 */
public class NSAlgorithm {
	/**
	 * Which fields apply depends on the use. A cipher reads algorithm and iv, and SM2 signing
	 * reads digestAlg, uid and SM2SignFormat.
	 */
	private String algorithm;
	/**
	 * Arrays are stored as given, not copied, so later changes to the caller's array show here.
	 */
	private byte[] iv;
	private String digestAlg;
	private byte[] uid;
	private String SM2CipherFormat;
	private String SM2SignFormat;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public byte[] getUid() {
		return uid;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}

	public String getSM2CipherFormat() {
		return SM2CipherFormat;
	}

	public void setSM2CipherFormat(String SM2CipherFormat) {
		this.SM2CipherFormat = SM2CipherFormat;
	}

	public String getSM2SignFormat() {
		return SM2SignFormat;
	}

	public void setSM2SignFormat(String SM2SignFormat) {
		this.SM2SignFormat = SM2SignFormat;
	}
}
