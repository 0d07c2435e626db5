package cn.com.brivotia.netsign.base.processors.util;

/**
 * A cursor over a byte buffer: moveto finds a byte pattern from the current location onwards and
 * leaves the location at the start of the match.
 */
public class BinaryUtil {
	private byte[] data;
	private int location;

	public void setXML(byte[] data) {
		this.data = data;
		this.location = 0;
	}

	public boolean moveto(byte[] pattern) {
		if (data == null || pattern == null || pattern.length == 0)
			return false;
		// The loop stops at the last start where the pattern still fits, e.g. 10 bytes of data and
		// a 3-byte pattern give a last start of 7.
		for (int i = location; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length) {
				// The location stays on the match's first byte, so moveto with the same pattern
				// finds the same match again; a miss leaves the location unchanged.
				location = i;
				return true;
			}
		}
		return false;
	}

	public int getLocation() {
		return location;
	}
}
