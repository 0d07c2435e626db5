package cn.com.brivotia.netsign.crypto.weekalg;

/**
 * How an algorithm is about to be used: its name, the operation ("sign", "verify", "encrypt",
 * "decrypt") and the key size in bits.
 */
public class AlgorithmParamter {

	private String name;
	private String mode;
	private int keySize;

	/**
	 * All three values are kept as given; nothing checks mode against the four operations or
	 * keySize for sign.
	 */
	public AlgorithmParamter(String name, String mode, int keySize) {
		this.name = name;
		this.mode = mode;
		this.keySize = keySize;
	}

	public String getName() {
		return name;
	}

	public String getMode() {
		return mode;
	}

	public int getKeySize() {
		return keySize;
	}
}
