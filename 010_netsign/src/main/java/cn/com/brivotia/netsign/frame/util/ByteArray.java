package cn.com.brivotia.netsign.frame.util;

import java.util.Arrays;

/**
 * A byte array usable as a map key (equal contents, equal keys), and a search helper.
 */
public class ByteArray {
	private byte[] bytes;

	public ByteArray(byte[] bytes) {
		// The array is not copied. Changing it while this is a map key breaks lookups.
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean equals(Object o) {
		return o instanceof ByteArray && Arrays.equals(bytes, ((ByteArray) o).bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	/**
	 * Index of the first occurrence of part in src, or -1.
	 */
	public static int find(byte[] src, byte[] part) {
		if (src == null || part == null)
			return -1;
		// An empty part matches at 0.
		for (int i = 0; i + part.length <= src.length; i++) {
			int j = 0;
			while (j < part.length && src[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}
}
