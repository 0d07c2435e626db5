/*
 * Finds the parts of DER-encoded data by byte position and does not build objects. computeOffset
 * reads one element's header and stores in an Item where its value starts, how long the value is
 * and how many header bytes it has. The parseSequence methods use it to walk consecutive elements
 * and collect one Item copy per element. toDERObjectIdentifier turns an object identifier's value
 * into dotted text, and getContentType matches a value against the OID_PKCS7 prefix. Output is
 * printed only while the shared static debug flag is true.
 */
package cn.com.brivotia.netsign.asn1.util;

import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.pkcs.Item;

import java.math.BigInteger;
import java.util.List;

public class DerUtil {

	public static boolean debug = false;

	/**
	 * Each of the other OID_ constants is these bytes plus one final byte, 0x01 through 0x06, and
	 * getContentType returns that final byte.
	 */
	public static final byte[] OID_PKCS7 = new byte[] { 0x2a, (byte) 0x86,
			0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07 };
	public static final byte[] OID_Data = new byte[] { 0x2a, (byte) 0x86, 0x48,
			(byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01 };
	public static final byte[] OID_SignedData = new byte[] { 0x2a,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07,
			0x02 };
	public static final byte[] OID_EnvelopedData = new byte[] { 0x2a,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07,
			0x03 };
	public static final byte[] OID_SignedAndEnvelopedData = new byte[] { 0x2a,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07,
			0x04 };
	public static final byte[] OID_DigestedData = new byte[] { 0x2a,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07,
			0x05 };
	public static final byte[] OID_EncryptedData = new byte[] { 0x2a,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07,
			0x06 };

	/**
	 * Reads len bytes from offset as an unsigned big-endian number, so 0x01 0x00 gives 256. Four
	 * bytes with the top bit set wrap to a negative int, and computeOffset then treats that length
	 * as out of range.
	 */
	public static int toInt(byte[] bs, int offset, int len) {
		int result = 0;

		for (int i = 0; i < len; i++) {
			result *= 256;
			result += bs[i + offset] & 0xff;
		}

		return result;
	}

	// 在asn1 der 格式中，所有信息由类型、长度、值三部分组成
	// 长度部分用于简单描述值的长度，通过长度可以计算、推断整个信息的位置
	// 本方法用于根据DER数据后去由pos指定位置的 长度、偏移。
	public static void computeOffset(byte[] input, Item item, int start,
			int pos) {

		int length = 0;
		int size = 0;
		int offset = 0;

		// The tag byte and the first length byte must both lie inside input; if they do not, item
		// keeps its previous values.
		if (pos + start > input.length - 2)
			return;

		// Two zero bytes are read as an end-of-contents marker: an empty element with a two-byte
		// header.
		if (((input[pos + start] & 0xff) == 0)
				&& ((input[pos + start + 1] & 0xff) == 0)) {
			item.offset = 2 + pos;
			item.length = 0;
			item.tagsize = 2;
			return;
		}

		// A lone zero byte followed by a non-zero byte is skipped, so the header is read one byte
		// later; tagsize does not count the skipped byte.
		if (((input[pos + start] & 0xff) == 0)
				&& ((input[pos + start + 1] & 0xff) != 0))
			offset = 1;

		if (pos + start + 1 + offset >= input.length)
			return;

		// In long form the low four bits of the length byte count the length bytes that follow. A
		// bare 0x80 means an indefinite length that runs to the end of input. A count above 4, or
		// length bytes that run past the array, give -1. A zero length byte also takes this branch
		// and yields length 0.
		if (((input[pos + 1 + start + offset] & 0x80) == 0x80)
				|| ((input[pos + 1 + start + offset] & 0xff) == 0)) {
			size = (input[pos + start + 1 + offset] & 0x0f);

			if ((size == 0) && ((input[pos + 1 + start + offset] & 0xff) != 0)) {
				length = input.length - pos - 1 - offset;
			} else if (size > 4
					|| 2 + pos + start + offset + size > input.length) {
				length = -1;
			} else {
				length = toInt(input, 2 + pos + start + offset, size);
			}

		} else {
			length = input[pos + start + 1 + offset] & 0xff;
			size = 0;
		}

		// The offset is relative to start and points at the first value byte. For example, header
		// 30 82 01 00 at pos 0 gives size 2, offset 4, length 256 and tagsize 4.
		item.offset = (2 + size + pos + offset);
		// A negative length, or one that runs past the array, is cut down to the bytes that
		// remain, but never below zero.
		if (length < 0 || length > (input.length - start - item.offset)) {
			if (debug)
				System.out.println(new StringBuffer("length error! length=")
						.append(length).toString());

			length = input.length - start - item.offset - offset;
			if (length < 0)
				length = 0;
		}
		item.length = (length);
		item.tagsize = (2 + size);

		if (debug)
			System.out
					.println(new StringBuffer("@computeOffset offset=")
							.append(item.offset).append(" ,length=").append(
									item.length).append(",tagsize=").append(
									item.tagsize).toString());
	}

	public static boolean isEqual(byte[] src, int pos_src, byte[] dst,
			int pos_dst, int length) {
		// Returns false if either range ends past its array; a length of 0 within bounds returns
		// true.
		if ((src.length < pos_src + length) || (dst.length < pos_dst + length))
			return false;

		for (int i = 0; i < length; i++)
			if (src[i + pos_src] != dst[pos_dst + i])
				return false;

		return true;
	}

	// 本方法用于解析ASN1数据，list中的每一项代表一个ASN1信息的位置
	public static void parseSequence(byte[] input, int info_offset,
			int info_len, List list) {
		// i is relative to info_offset. Each pass reads the header at i and moves i to the end of
		// that value, which is where the next header starts. The loop stops at info_len or at the
		// end of the array.
		int i = 0;
		Item it = new Item();
		if (debug) {
			System.out.println("=========parseSequence============");
			printBytes(input, info_offset, info_len, 16);
			System.out.println("==================================");
		}
		while (i < input.length - info_offset && i < info_len) {
			computeOffset(input, it, info_offset, i);
			i = it.offset + it.length;

			// Makes the offset absolute. Items from this overload cover only the value bytes, and
			// each pass reuses it, so the list receives a copy.
			it.offset += info_offset;

			list.add(new Item(it));
			if (debug) {
				System.out.println(new StringBuffer("Parsed sequence ").append(
						list.size()).toString());
				printItemAndTag(input, it);
			}
		}
	}

	public static void parseSequence(byte[] input, Item info, List list) {
		int i = 0;
		Item it = new Item();

		while ((i < input.length - info.offset) && (i < info.length)) {
			computeOffset(input, it, info.offset, i);
			i = it.offset + it.length;

			// Here each Item spans the whole element: the offset moves back over the header and
			// the length grows by tagsize. For example, a value at 104 with length 256 and tagsize
			// 4 becomes offset 100, length 260.
			it.offset += info.offset - it.tagsize;
			it.length += it.tagsize;

			list.add(new Item(it));
			if (debug) {
				System.out.println(new StringBuffer("Parsed sequence ").append(
						list.size()).toString());
				printItemAndTag(input, it);
			}
		}
	}

	/**
	 * start must point at the first value byte of an object identifier. The method returns the low
	 * four bits of the byte after the OID_PKCS7 prefix, or 0 if the data is too short or the
	 * prefix differs.
	 */
	public static int getContentType(byte[] input, int start) {
		int type = 0;
		if (start + OID_PKCS7.length > input.length - 2)
			return type;

		if (debug) {
			printBytes(input, start, OID_PKCS7.length + 1, 16);
		}

		for (int i = 0; i < OID_PKCS7.length; i++) {
			if (input[i + start] != OID_PKCS7[i])
				return type;
		}

		type = input[start + OID_PKCS7.length] & 0x0f;
		return type;
	}

	public static String toDERObjectIdentifier(byte[] bytes, int offset,
			int length) {

		Item it = new Item();
		// The header is read at offset, and it.length value bytes after that header are decoded.
		computeOffset(bytes, it, offset, 0);

		StringBuffer objId = new StringBuffer();
		long value = 0;
		BigInteger bigValue = null;
		boolean first = true;

		for (int i = 0; i != it.length; i++) {
			if ((i + offset + it.offset) >= bytes.length)
				break;
			int tmpbyte = bytes[i + offset + it.offset] & 0xff;

			// Below 2^55 one more seven-bit step still fits in a long (at most 2^62 + 127); past
			// that, the arc is carried on in a BigInteger.
			if (value < 0x80000000000000L) {
				value = value * 128 + (tmpbyte & 0x7f);
				if ((tmpbyte & 0x80) == 0) { // 10000000b
					// Each byte adds seven bits, and a byte with a clear top bit ends the arc. The
					// first arc holds two numbers: value/40 picks 0, 1 or 2 and the remainder is
					// the second, so 0x55 = 85 gives "2.5".
					if (first) {
						switch ((int) value / 40) {
						case 0:
							objId.append('0');
							break;
						case 1:
							objId.append('1');
							value -= 40;
							break;
						default:
							objId.append('2');
							value -= 80;
							break;
						}
						first = false;
					}

					objId.append('.');
					objId.append(value);
					value = 0;
				}
			} else {
				if (bigValue == null) {
					bigValue = BigInteger.valueOf(value);
				}
				bigValue = bigValue.shiftLeft(7);
				bigValue = bigValue.or(BigInteger.valueOf(tmpbyte & 0x7f));
				if ((tmpbyte & 0x80) == 0) {
					objId.append('.');
					objId.append(bigValue);
					bigValue = null;
					value = 0;
				}
			}
		}
		return objId.toString();
	}

	/**
	 * The value bytes of the first DER element in der.
	 */
	public static byte[] getDERInnerData(byte[] der) {
		return DERUtil.getDERInnerData(der);
	}

	/**
	 * The value bytes of the index-th element (counting from 1) of the elements laid one after
	 * another in der.
	 */
	public static byte[] getDERInnerData(byte[] der, int index) {
		return DERUtil.getDERInnerData(der, index);
	}

	/**
	 * Prints at most length bytes from offset and stops at the end of the array. Each byte is
	 * written in radix and zero-padded when it has a single digit.
	 */
	public static void printBytes(byte in[], int offset, int length, int radix) {
		System.out.print("@printBytes\n[");
		for (int i = 0; (i + offset) < in.length; i++) {
			if (i < length) {
				if ((i + 1) % 17 == 0)
					System.out.println();
				String tmp = "";
				int j = in[offset + i] & 0xff;
				if (j < radix)
					tmp += '0';
				tmp = tmp + Integer.toString(j, radix).toUpperCase() + " ";
				System.out.print(tmp);
			} else
				break;
		}
		System.out.println(']');
	}

	public static void printItem(byte[] in, Item it) {
		if (it == null) {
			return;
		}

		System.out.println(new StringBuffer("printItem with offset=").append(
				Integer.toHexString(it.offset)).append(",length=").append(
				Integer.toHexString(it.length)).toString());
		printBytes(in, it.offset, it.length, 16);
	}

	public static void printItemAndTag(byte[] in, Item it) {
		System.out.println(new StringBuffer("printItemAndTag with offset=")
				.append(Integer.toHexString(it.offset)).append(",length=")
				.append(Integer.toHexString(it.length)).append(",tagsize=")
				.append(it.tagsize).toString());

		printBytes(in, it.offset, it.length, 16);
	}
}
