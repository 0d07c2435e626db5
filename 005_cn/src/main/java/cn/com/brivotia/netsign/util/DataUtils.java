/*
 * Static helpers for emptiness checks, random numbers, string parsing and splitting, charset
 * conversion and cipher-name rewriting. The isNotEmpty variants negate the matching isEmpty
 * overloads, and split and list2byteArray rely on them to return null for empty input. Every
 * random method draws from the one shared Random instance.
 */
package cn.com.brivotia.netsign.util;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;

public class DataUtils {
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * 判断对象是否为空或''
	 * 
	 * @param o Object
	 * @return boolean
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) return true;
		// Only String content is checked; any other non-null object counts as non-empty here,
		// including an empty list passed through isNotEmpty.
		if (o instanceof String) {
			return (((String) o).length() == 0);
		}
		return false;
	}

	/**
	 * 判断数组是否为空
	 * 
	 * @param arr byte[]
	 * @return boolean
	 */
	public static boolean isEmpty(byte arr[]) {
		if (arr == null) return true;
		if (arr.length == 0) return true;
		return false;
	}

	/**
	 * 判断数组是否为空
	 * 
	 * @param arr Object[]
	 * @return boolean
	 */
	public static boolean isEmpty(Object arr[]) {
		if (arr == null) return true;
		if (arr.length == 0) return true;
		return false;
	}

	/**
	 * 判断集合是否为空
	 * 
	 * @param list List
	 * @return boolean
	 */
	public static boolean isEmpty(List list) {
		if (list == null) return true;
		if (list.size() == 0) return true;
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static boolean isNotEmpty(byte[] b) {
		return !isEmpty(b);
	}

	public static boolean isNotEmpty(Object[] b) {
		return !isEmpty(b);
	}

	private static Random rnd = new Random();

	public static int randomPositive() {
		// The unsigned shift clears the sign bit, giving a value from 0 to 2^31-1.
		return rnd.nextInt() >>> 1;
	}

	public static int randomPositive(int maxWidth) {
		// For maxWidth 3, round is 1000, so the result is 0..999 with at most three digits.
		int round = (int) Math.pow(10, maxWidth);
		return rnd.nextInt(round);
	}

	public static String random() {
		return randomPositive() + "";
	}

	public static int getIndex(String primaryKey, int capacity) {
		int hashcode = primaryKey.hashCode();
		int hash = hashcode ^ (hashcode >>> 16);
		// The mask acts as a modulo only when capacity is a power of two; for 16 it keeps the low
		// four bits, giving 0..15.
		int index = (capacity - 1) & hash;
		return index;
	}

	public static String trim(String s) {
		if (s == null) return "";
		return s.trim();
	}

	public static boolean str2bool(String v) {
		if (v != null) {
			v = v.trim().toLowerCase();
		}
		// For example, " TRUE " gives true; null or any other text gives false.
		if (TRUE.equals(v)) {
			return true;
		}
		return false;
	}

	public static int str2int(String v) {
		if (v != null) {
			v = v.trim();
		}
		return Integer.parseInt(v);
	}

	public static byte[][] list2byteArray(List list) {
		if (isEmpty(list))
			return null;
		int s = list.size();
		byte[][] ret = new byte[s][];
		for (int i = 0; i < s; i++) {
			ret[i] = (byte[]) list.get(i);
		}
		return ret;
	}

	public static String[] split(String s) {
		final String SEP = ",";
		if (isNotEmpty(s)) {
			// The -1 limit keeps trailing empty fields, so "a,,b," yields four elements.
			return s.split(SEP, -1);
		} else {
			return null;
		}
	}

	public static String[] split(String s, String SEP) {
		if (isNotEmpty(s)) {
			// SEP is treated as a regular expression.
			return s.split(SEP, -1);
		} else {
			return null;
		}
	}

	public static String toGBK(String src) {
		try {
			// ISO-8859-1 maps each char 0-255 back to one byte, and those bytes are then read as
			// GBK.
			return new String(src.getBytes("ISO-8859-1"), "gbk");
		} catch (UnsupportedEncodingException e) {
			return src;
		}
	}

	public static byte[] getBytes(String str, String encoding) {
		try {
			if (encoding == null) {
				return str.getBytes("GBK");
			}
			return str.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	public static String modeHandle(String alg) {
		if (alg == null) {
			return null;
		}
		final String ALG = alg.toUpperCase();
		int index = ALG.indexOf("3DES");
		if (index >= 0) {
			// Only the first match is replaced, so "3des/CBC" becomes "DESEde/CBC".
			String before = alg.substring(0, index);
			String after = alg.substring(index+4);
			alg = before + "DESEde" + after;
		}
		return alg;
	}
}
