package cn.com.brivotia.netsign.newagent.cypher.key;

/**
 * A symmetric key: its algorithm and key data, or only the list name and label of a key kept on the server.
 */
public class NSSecretKey extends NSKey {
	/**
	 * Both stay null when the key is named only by its server-side list name and label.
	 */
	private String keyAlg;
	private byte[] keyData;

	public String getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(String keyAlg) {
		this.keyAlg = keyAlg;
	}

	public byte[] getKeyData() {
		return keyData;
	}

	public void setKeyData(byte[] keyData) {
		this.keyData = keyData;
	}
}
