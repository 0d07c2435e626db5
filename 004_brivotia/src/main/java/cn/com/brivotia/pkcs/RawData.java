/*
 * Copies the first DER element found in a byte range into its own array and records where its
 * value sits in the source. The constructor passes the item's bounds to parse, which makes the
 * range-relative offset from DerUtil.computeOffset absolute and copies only when the value lies
 * inside the array; otherwise rawData is reset to an empty Item.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

public class RawData {

	// CMS data type
	// contains both tag and length information
	private byte[] data = null;
	private Item rawData = new Item();

	public RawData(byte[] source, Item item) {
		parse(source, item.offset, item.length);
	}

	private void parse(byte[] source, int sourceOffset, int sourceLength) {
		int index = 0;

		if (DerUtil.debug) {
			System.out.println("Entering RawData Parse @ ("
					+ Integer.toHexString(sourceOffset) + ","
					+ sourceLength + ")");
			DerUtil.printBytes(source, sourceOffset, sourceLength, 16);
		}
		if (sourceLength < 2) return;

		index = 0;
		DerUtil.computeOffset(source, rawData, sourceOffset, index);
		rawData.offset += sourceOffset;

		if (rawData.length > 0 && rawData.offset >= 0
				&& rawData.length <= source.length - rawData.offset) {
			data = new byte[rawData.length];
			System.arraycopy(source, rawData.offset, data, 0, rawData.length);
			if (DerUtil.debug) {
				System.out.println("Data @ RawData Class:");
				DerUtil.printBytes(data, 0, data.length, 16);
			}
		} else {
			rawData = new Item();
		}
	}

	public byte[] getData() {
		if (data != null) {
			return data;
		} else {
			// A range shorter than two bytes or out of bounds leaves data null, so callers get an
			// empty array instead.
			return new byte[0];
		}
	}

	public Item getRawData() {
		return this.rawData;
	}
	public void getRawData(byte[] source,Item item,byte [] target){
		if(item.length>0 && item.offset+item.length<=source.length){
			if (target == null || target.length < item.length) return;
			System.arraycopy(source, item.offset, target, 0, item.length);
		}
	}
}
