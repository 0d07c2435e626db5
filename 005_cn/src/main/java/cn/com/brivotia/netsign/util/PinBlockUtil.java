/*
 * Builds and parses PIN blocks by XORing a PIN field (a 0, a length nibble, the digits, then F
 * padding) with a PAN field derived from an account number. makePinBlockPlain builds the padded
 * PIN field and XORs it with makePan's output. extractPin and extractPinProcess XOR the block with
 * the same PAN to recover the PIN, and extractPinProcess also returns the PAN and XOR hex.
 */
package cn.com.brivotia.netsign.util;

import cn.com.brivotia.netsign.base.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PinBlockUtil {
	public static final String pin = "19951996";
	public static final String fromAccount = "13800000001";
	public static final String pinBlockFrom8 = "0819950A16FFFFFF";
	public static final String pinBlockFrom16 = "0819951996FFFFFFFFFFFFEC7FFFFFFF";

	public static final String toAccount = "13900000002";
	public static final String pinBlockTo8 = "0819950A06FFFFFF";
	public static final String pinBlockTo16 = "0819951996FFFFFFFFFFFFEC6FFFFFFF";

	public static byte[] makePinBlockPlain(String account, String pin, int size) {
		StringBuffer sb = new StringBuffer("");
		// The PIN length is written in hex, so "19951996" gives "0819951996"; with size 8 it is
		// padded with six F to 16 hex digits.
		sb.append("0").append(Integer.toHexString(pin.length())).append(pin);
		// If the field already exceeds size*2 digits, fillSize is negative and nothing is
		// appended.
		int fillSize = size * 2 - sb.length();
		for (int i = 0; i < fillSize; i++) {
			sb.append("F");
		}

		String pan = makePan(account, size);
		return xor(Utils.hexString2ByteArray(sb.toString()), Utils
				.hexString2ByteArray(pan));
	}

	public static String extractPin(byte[] pinBlock, String account) {
		System.out.println("Account:" + account);
		String pan = makePan(account, pinBlock.length);
		System.out.println("Pan:" + pan);
		byte[] bytePan = Utils.hexString2ByteArray(pan);
		byte[] pinRes = xor(bytePan, pinBlock);
		String pinResHex = Utils.toHexString(pinRes);
		// The second hex digit is the PIN length; the first nibble is skipped.
		int size = Integer.parseInt(pinResHex.substring(1, 2), 16);
		String pin = pinResHex.substring(2, 2 + size);

		return pin;
	}

	public static Map extractPinProcess(byte[] pinBlock, String account) {
		Map ret = new HashMap(4);
		String pan = makePan(account, pinBlock.length);
		byte[] bytePan = Utils.hexString2ByteArray(pan);
		byte[] xorRes = xor(bytePan, pinBlock);
		String xorResHex = Utils.toHexString(xorRes);
		int size = Integer.parseInt(xorResHex.substring(1, 2), 16);
		String pin = xorResHex.substring(2, 2 + size);
		ret.put("PAN", pan);
		ret.put("XOR", xorResHex);
		ret.put("PIN", pin);
		return ret;
	}

	public static String makePan(String account, int size) {
		String pan = formatPAN(account);
		// Short results are left-padded with zeros to 12 digits, e.g. "1380000000" becomes
		// "001380000000".
		if (pan.length() < 12) {
			StringBuffer b = new StringBuffer("");
			for (int i = 0; i < 12 - pan.length(); i++) {
				b.append("0");
			}
			b.append(pan);
			pan = b.toString();
		}

		// Prefixes make the PAN 32 or 16 hex digits to match a 16- or 8-byte block; any other size
		// leaves 12 digits.
		if (size == 16) {
			pan = "00000000000000000000" + pan;
		} else if (size == 8) {
			pan = "0000" + pan;
		}
		return pan;
	}

	private static String makePan(String account) {
		String pan = formatPAN(account);
		int leftSize = 16 - pan.length();
		// A prefix is added only when formatPAN yielded exactly 12 digits.
		if (leftSize == 4) {
			pan = "0000" + pan;
		}
		return pan;
	}

	/**
	 * 两个字节数组异或。
	 *
	 * @param bs1
	 * @param bs2
	 * @return 异或结果
	 */
	public static byte[] xor(byte[] bs1, byte[] bs2) {
		if (bs1.length != bs2.length) {
			throw new RuntimeException(
					"xor error : length of tow byte array not same");
		}
		byte[] ret = new byte[bs1.length];
		for (int i = 0; i < bs1.length; i++) {
			// The masks treat each byte as unsigned before the XOR result is cast back.
			ret[i] = (byte) ((0xff & bs1[i]) ^ (0xff & bs2[i]) & 0xff);
		}
		return ret;
	}

	public static String formatPAN(String pan) {
		// Drops the last character, then keeps at most the rightmost 12 of what remains;
		// "13800000001" becomes "1380000000".
		pan = pan.substring(0, pan.length() - 1);
		pan = pan.substring(Math.max(0, pan.length() - 12), pan.length());

		return pan;
	}
}
