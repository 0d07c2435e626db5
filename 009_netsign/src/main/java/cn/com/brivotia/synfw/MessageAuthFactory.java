package cn.com.brivotia.synfw;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gives the MessageAuth of an auth code (nssyn.xml): HMAC-SHA256 keyed with the code.
 */
public class MessageAuthFactory {

	/** Null when there is no auth code. */
	public static MessageAuth getMessageAuth(String authCode) {
		if (authCode == null || authCode.length() == 0)
			return null;
		final SecretKeySpec key;
		try {
			key = new SecretKeySpec(authCode.getBytes("UTF-8"), "HmacSHA256");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return new MessageAuth() {
			public byte[] getMac(byte[] data) {
				try {
					// A new Mac for each call, since a Mac holds state. This lets one MessageAuth
					// serve several threads.
					Mac mac = Mac.getInstance("HmacSHA256");
					mac.init(key);
					return mac.doFinal(data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public boolean verify(byte[] data, byte[] mac) {
				// A mac of any other length simply gives false.
				return MessageDigest.isEqual(getMac(data), mac);
			}
		};
	}
}
