/*
 * Reads a tag-length-value package into up to three byte fields: an XML description (tag 21), a
 * display value (tag 22) and constructed text (tag 23). Two wire formats are handled. The 2G
 * format has a 12-byte header, a two-character ASCII tag and a ten-digit decimal length. The SM22G
 * format has a 9-byte header, a one-byte tag and an eight-byte binary length. The byte-array
 * parsers drop the header and then recurse over the remaining entries. The stream parsers loop
 * instead and write tag 23's value to the file at conPath rather than keeping it.
 */
package com.brivotia;

import cn.com.brivotia.netsign.agent.util.IcbcUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class PackageOfAdvancedKey {
	
	public static final String KEY = "PackageOfAdvancedKey";
	
	/**
	 * Each tagged field keeps the first value seen for its tag, because the parsers only assign it
	 * while it is still null; later duplicates are read past.
	 */
	private byte[] xmlDesc;
	private byte[] display;
	private byte[] constructedText;
	private byte[] fileName;
	private byte[] fileContent;
	
	/**
	 * Tags compared as single bytes by the SM22G parsers; the 2G parsers compare the two-character
	 * strings "21", "22" and "23" instead.
	 */
	private final static byte TAG_XML = 0x21;
	private static final byte TAG_FILENAME = 0x23;

	private static final byte TAG_FILE_CONTENT = 0x24;

	private final static byte TAG_DISPLAY = 0x22;
	
	private PackageOfAdvancedKey(){
	}
	public byte[] getConstructedText() {
		return constructedText;
	}
	public void setFileName(byte[] fileName){
		this.fileName=fileName;
	}
	public void setFileContent(byte[] fileContent){
		this.fileContent=fileContent;
	}
	/**
	 * An input shorter than 12 bytes gives a negative array size and throws before any parsing.
	 */
	public static PackageOfAdvancedKey parse2G(byte[] plain) throws Exception{
		PackageOfAdvancedKey pak=new PackageOfAdvancedKey();
		byte[] bs = new byte[plain.length-12];
		System.arraycopy(plain, 12, bs, 0, bs.length);
		parse2G(pak,bs);
		return pak;
	}

	/**
	 * Stops and returns whatever it has parsed so far on a negative or oversized length, rather
	 * than throwing.
	 */
	public static PackageOfAdvancedKey parse2G(InputStream plain, String conPath) throws Exception {
		PackageOfAdvancedKey pak = new PackageOfAdvancedKey();
		plain.skip(12);
		while (plain.available() > 0) {
			// each entry: 2-char tag, 10-digit decimal length, then the value
			byte[] tag = new byte[2];
			plain.read(tag);
			byte[] length = new byte[10];
			plain.read(length);
			// For example, the ten digits "0000000017" give 17; any non-digit byte makes parseInt
			// throw NumberFormatException.
			int lengthInt  = Integer.parseInt(new String(length));
			if (lengthInt < 0) {
				return pak;
			}
			String tagStr = new String(tag);
			if (tagStr.equals("21") && pak.getXmlDesc() == null) {
				if (lengthInt > plain.available()) {
					return pak;
				}
				byte[] value = new byte[lengthInt];
				plain.read(value);
				pak.xmlDesc = value;
				continue;
			} else if (tagStr.equals("22") && pak.getDisplay() == null) {
				if (lengthInt > plain.available()) {
					return pak;
				}
				byte[] value = new byte[lengthInt];
				plain.read(value);
				pak.display = value;
				continue;
			} else if (tagStr.equals("23") && pak.getConstructedText() == null) {
				// constructed text is streamed to the given file instead of kept in memory
				FileOutputStream fos = IcbcUtils.createOutputStream(conPath);
				IcbcUtils.input2Output(plain, fos, lengthInt);
				IcbcUtils.closeQuiet(fos);

			} else {
				if (lengthInt > plain.available()) {
					return pak;
				}
				// The value of an unknown or repeated tag is read and thrown away.
				plain.read(new byte[lengthInt]);
			}
			// Reached only after a tag-23 or skipped entry, since tags 21 and 22 continue the loop
			// directly. It stops once 12 or fewer bytes remain.
			if (plain.available() <= 12) {
				return pak;
			}
		}
		return pak;
	}

	/**
	 * Each call handles one entry at the front of content, then recurses on a copy of the rest.
	 * The recursion depth grows with the number of entries.
	 */
	private static void parse2G(PackageOfAdvancedKey pak, byte[] content) throws Exception {
		byte[] tag = new byte[2];
		System.arraycopy(content, 0, tag, 0, 2);
		byte[] length = new byte[10];
		System.arraycopy(content, 2, length, 0, 10);
		int lengthInt  = Integer.parseInt(new String(length));
		if (lengthInt > content.length || lengthInt < 0) {
			return;
		}
		byte[] value = new byte[lengthInt];
		System.arraycopy(content, 12, value, 0, value.length);
		String tagStr = new String(tag);
		if (tagStr.equals("21") && pak.getXmlDesc() == null) {
			pak.xmlDesc = value;
		}
		if (tagStr.equals("22") && pak.getDisplay() == null) {
			pak.display = value;
		}
		if (tagStr.equals("23") && pak.getConstructedText() == null) {
			pak.constructedText = value;
		}
		// For example, with 40 bytes and a length of 5, 40-12-5 = 23 bytes remain, so the parser
		// recurses; a tail of 12 bytes or fewer ends parsing silently.
		byte[] bs = new byte[content.length-12-lengthInt];
		if (bs.length <= 12) {
			return;
		}
		System.arraycopy(content, 12+lengthInt, bs, 0, bs.length);
		parse2G(pak,bs);
	}

	/**
	 * Drops the 9-byte header; input shorter than 9 bytes throws.
	 */
	public static PackageOfAdvancedKey parseSM22G(byte[] plain) throws Exception {
		PackageOfAdvancedKey pak=new PackageOfAdvancedKey();
		byte[] content = new byte[plain.length - 9];
		System.arraycopy(plain, 9, content, 0, content.length);
		parseSM22G(pak, content);
		return pak;
	}


	public static PackageOfAdvancedKey parseSM22G(InputStream plain, String conPath) throws Exception{
		PackageOfAdvancedKey pak=new PackageOfAdvancedKey();
		plain.skip(9);
		while(plain.available()>0){
			// each entry: 1-byte tag, 8-byte length, then the value
			byte[] bs = new byte[1];
			plain.read(bs);
			byte tag = bs[0];
			byte[] length = new byte[8];
			plain.read(length);
			// Only the low four of the eight length bytes are used.
			int lengthInt  = sm2ByteArray2Int(length);
			if(lengthInt < 0){
				throw new InvalidParameterException("Length unacceptable :"+lengthInt);
			}
			// A second tag-23 entry falls through to the general path, so it is read into memory
			// and then discarded.
			if (tag == (byte) 0x23 && pak.getConstructedText() == null) {

				FileOutputStream fos = IcbcUtils.createOutputStream(conPath);
				IcbcUtils.input2Output(plain, fos, lengthInt);
				fos.close();
				continue;
			}
			// Unlike the 2G stream parser, a bad length throws InvalidParameterException here.
			if(lengthInt > plain.available()){
				throw new InvalidParameterException("Length unacceptable :"+lengthInt);
			}
			byte[] content = new byte[lengthInt];
			plain.read(content);
			if(tag == TAG_XML && pak.getXmlDesc() == null){
				pak.xmlDesc=content;
			}
			if(tag == TAG_DISPLAY && pak.getDisplay() == null){
				pak.display=content;
			}

		}
		return pak;
	}

	private static void parseSM22G(PackageOfAdvancedKey pak, byte[] plain) throws Exception{
		byte tag = plain[0];
		byte[] length = new byte[8];
		System.arraycopy(plain, 1, length, 0, length.length);
		int lengthInt  = sm2ByteArray2Int(length);
		// Bad lengths throw here, whereas the 2G byte-array parser just stops.
		if(lengthInt > plain.length || lengthInt < 0){
			throw new IndexOutOfBoundsException("Length unacceptable :"+lengthInt);
		}
		byte[] content = new byte[lengthInt];
		System.arraycopy(plain, 9, content, 0, content.length);
		if(tag == TAG_XML && pak.getXmlDesc() == null){
			pak.xmlDesc=content;
		}
		if(tag == TAG_DISPLAY && pak.getDisplay() == null){
			pak.display=content;
		}
		if(tag == (byte) 0x23 && pak.getConstructedText() == null){
			pak.constructedText=content;
		}
		// For example, with 30 bytes and a length of 4, 30-9-4 = 17 bytes remain and the parser
		// recurses; a tail of 9 bytes or fewer ends parsing.
		byte[] bs = new byte[plain.length-9-lengthInt];
		if(bs.length <= 9){
			return;
		}
		System.arraycopy(plain, 9+lengthInt, bs, 0, bs.length);
		parseSM22G(pak,bs);
	}

	private static void setPackage(byte tag,byte[] content,PackageOfAdvancedKey p){
		switch (tag) {
		case TAG_XML:
			p.xmlDesc=copyByteArray(content);
			break;
		case TAG_DISPLAY:
			p.display=copyByteArray(content);
			break;
		case TAG_FILENAME:
			p.fileName=copyByteArray(content);
			break;
		case TAG_FILE_CONTENT:
			p.fileContent=copyByteArray(content);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns a new array of the same length holding the same bytes, so the field does not share
	 * the caller's array.
	 */
	private static byte[] copyByteArray(byte[] src){
		byte[] dest=new byte[src.length];
		System.arraycopy(src, 0, dest, 0, dest.length);
		return dest;
	}
	
	public byte[] getXmlDesc() {
		return xmlDesc;
	}
	
	public byte[] getDisplay() {
		return display;
	}
	
	
	public byte[] getFileName() {
		return fileName;
	}
	public byte[] getFileContent() {
		return fileContent;
	}
	
	/**
	 * Builds a big-endian int from bs[0..3]; for example, 00 00 01 02 gives 258.
	 */
	private static int byteArray2Int(byte[] bs){
		int number=0;
		for(int i=0;i<4;i++){
			int tmp=(bs[i]&0xff)<<((3-i)*8);
			number|=tmp;
		}
		return number;
	}

	// big-endian int taken from the last four of eight length bytes
	private static int sm2ByteArray2Int(byte[] bs){
		int number=0;
		for(int i=4;i<8;i++){
			// Byte i is shifted left by (7-i)*8 bits, so bs[7] is the lowest byte. For example,
			// ... 00 00 01 02 gives 258.
			int tmp=(bs[i]&0xff)<<((7-i)*8);
			number|=tmp;
		}
		return number;
	}
	
	
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("XML Describe:\n");
		if (xmlDesc != null) {
		   buf.append(new String(xmlDesc)+"\n");
		}
		buf.append("Display:\n");
		if (display != null) {
		   buf.append(new String(display)+"\n");
		}
		buf.append("constructedText:\n");
		if (constructedText != null) {
		   buf.append(new String(constructedText)+"\n");
		}
		if (fileName != null) {
		   buf.append(new String(fileName)+"\n");
		}
		buf.append("fileContent:\n");
		if (fileContent != null) {
		   buf.append(new String(fileContent)+"\n");
		}
		return buf.toString();
	}
}
