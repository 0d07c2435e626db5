/*
 * Reports a string as empty when it is null or only whitespace, and a byte array when it is null
 * or zero-length.
 */
package cn.com.brivotia.netsign.agent.util;

public class Assert {

	public static boolean isEmpty(String str) {
		return str == null ? true : str.trim().length() == 0;
	}

	public static boolean isEmpty(byte[] data) {
		return data == null ? true : data.length == 0;
	}
}
