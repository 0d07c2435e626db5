package cn.com.brivotia.synfw;

/**
 * The authentication code of a sync message under one auth code.
 */
public interface MessageAuth {
	byte[] getMac(byte[] data);

	/**
	 * Expects mac as getMac produced it for the same data.
	 */
	boolean verify(byte[] data, byte[] mac);
}
