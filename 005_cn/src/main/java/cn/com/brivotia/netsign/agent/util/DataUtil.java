/*
 * Static helpers for hex, Base64 and XOR conversion, PIN block handling, JSON building and reading
 * a file with a signature trailer. The hex and XOR helpers feed the PIN code. makePan derives a
 * 12-digit account field, and both makePinBlockPlain and extractPin prefix it with four zeros to
 * form the 8-byte block XORed against the PIN field. formatHLJCAExtendData turns integer and
 * string-list inputs into a JSON object through parseExtend, parseJsonString and putValue, leaving
 * out the empty parts. The static regex is compiled once and used by maybeBase64.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValue;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUtil {

	private static String pattern = "[A-Za-z0-9+/=]{4,}";
	
	/**
	 * maybeBase64 uses matches(), so the whole text must consist of these characters. For example
	 * "MIIB" matches, while "MII" (too short) or "MI B" (space) do not; hex text or words like
	 * "ABCD" match as well.
	 */
	private static Pattern r = Pattern.compile(pattern);
	
	/**
	 * Check bytes whether maybe a Base64 data.
	 * I use a simple strategy, check whether all bytes are Base64 characters
	 * (letters, numbers, '+', '/', '=') and there are at least 4 of them.
	 * if not, then not.
	 * @param bs
	 * @return
	 */
	public static boolean maybeBase64(byte[] bs) {
		// Decodes with the platform default charset before matching.
		String data = new String(bs);
		
		// 现在创建 matcher 对象
		Matcher m = r.matcher(data);
		return m.matches();
	}

	public static String try2EncodeBase64(byte[] bs) {
		// Input that already passes maybeBase64 is returned as text unchanged, so it is not
		// encoded twice; any other bytes are Base64-encoded.
		if (maybeBase64(bs)) {
			return new String(bs);
		}
		return Base64.encode(bs);
	}
	
	/**
	 * Convert a byte array to hex string
	 * 
	 * @param bs
	 * @return
	 */
	public static String byte2Hex(byte[] bs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bs.length; i++) {
			// Masking with 0xff maps negative bytes to 0..255, so -1 becomes "FF" and 10 becomes
			// "A", which is padded to "0A" below.
			String hex = Integer.toHexString(bs[i] & 0xff).toUpperCase();
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			buf.append(hex);
		}
		return buf.toString();
	}

	/**
	 * Convert a hex string to byte array
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] hex2Binary(String str) {
		try {
			// An odd trailing character is ignored, so "0A1" gives one byte 0x0A. A null string or
			// a non-hex pair raises an exception that is caught, and the method returns null.
			byte[] bs = new byte[str.length() / 2];
			for (int i = 0; i < bs.length; i++) {
				String num = str.substring(2 * i, 2 * i + 2);
				bs[i] = (byte) ((byte) Integer.parseInt(num, 16) & 0xff);
			}
			return bs;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] xor(byte[] bs1,byte[] bs2){
		// Both arrays must be the same length; otherwise a RuntimeException is thrown.
		if(bs1.length!=bs2.length){
			throw new RuntimeException("xor error : length of tow byte array not same");
		}
		byte[] ret = new byte[bs1.length];
		for(int i=0;i<bs1.length;i++){
			int a = 0xff&bs1[i];
			int b = 0xff&bs2[i];
			ret[i]=(byte) ((a^b)&0xff);
		}
		return ret;
	}

	public static String formatPAN(String pan){
		// Drops the last character, then keeps at most the rightmost 12, so "6225880123456789"
		// gives "588012345678". An empty string makes substring throw.
		pan = pan.substring(0, pan.length()-1);
		pan =pan.substring(Math.max(0, pan.length()-12), pan.length());
		return pan;
	}
	
	public static String extractPin(byte[] pinBlock,String account){
		String pan  = "0000" + makePan(account);	
		byte[] bytePan = DataUtil.hex2Binary(pan);
		
		// The PAN block is 16 hex digits, so 8 bytes, and the PIN block must match that length or
		// an empty string is returned.
		if(bytePan.length!=pinBlock.length){
			System.out.print("invalid pinBlock size:");
			System.out.println(pinBlock.length);
			return "";
		}
		byte[] pinRes = DataUtil.xor(bytePan, pinBlock);
		String pinResHex = DataUtil.byte2Hex(pinRes);
		// The hex of the XOR result starts "0N", where N is the PIN length. So "041234FFFFFFFFFF"
		// gives size 4 and PIN "1234"; size is parsed as a decimal digit.
		int size = Integer.parseInt(pinResHex.substring(1, 2));
		String pin = pinResHex.substring(2,2+size);
		return pin;
	}
	
	public static byte[] makePinBlockPlain(String account,String pin){
		StringBuffer sb = new StringBuffer("");
		// Builds "0", the PIN length and the PIN, then pads with "F" to 16 digits, so pin "1234"
		// gives "041234FFFFFFFFFF". A PIN of 14 or more digits makes the block longer than 16, no
		// padding is added, and the check below returns null.
		sb.append("0").append(pin.length()).append(pin);
		int fillSize = 16-sb.length();
		for(int i = 0 ;i<fillSize;i++){
			sb.append("F");
		}

		String pan = "0000" + makePan(account);
		// The 16-digit block is compared with the 16-digit PAN block, so this length check decides
		// whether the XOR below runs at all.
		if(sb.length()!=pan.length()){
			System.out.print("makePinBlockPlain failed course pin size:");
			System.out.println(sb.length());
			return null;
		}
		
		// XORs the plain block with the PAN block; extractPin XORs the same PAN block back out.
		return DataUtil.xor(DataUtil.hex2Binary(sb.toString()), DataUtil.hex2Binary(pan));
		
	}
	
	//X(pan)最低12位数
	private static String makePan(String account) {
		// Left-pads the account field with zeros to 12 digits: account "12345" gives "1234" from
		// formatPAN, then "000000001234".
		String pan  = formatPAN(account);	
		int leftSize = 16-pan.length();
		if(pan.length()<12){
			StringBuffer b  = new StringBuffer("");
			for(int i = 0 ;i<12-pan.length();i++){
				b.append("0");
			}
			b.append(pan);
			pan = b.toString();
		}
		return pan;
	}
	
	private static JsonValueArray parseExtend(List extend) {
		if(DataUtils.isEmpty(extend))
			return null;
		List listCert = new ArrayList();
		JsonValue jsonValueStr;
		for(int i = 0; i < extend.size(); i++) {
			String extendItem = (String)extend.get(i);
			String []items = extendItem.split(",");
			String value;
			if(items.length == 3) {
				String extId = new StringBuffer().append("extId:").append(items[0]).toString();
				String extOid = new StringBuffer().append("extOid:").append(items[1]).toString();
				String extValue = new StringBuffer().append("extValue:").append(items[2]).toString();
				value = new StringBuffer().append(extId).append(",").append(extOid).append(",").append(extValue).toString();
			}else if(items.length == 2) {
				String extType = new StringBuffer().append("extType:").append(items[0]).toString();
				String extContent = new StringBuffer().append("extContent:").append(items[1]).toString();
				value = new StringBuffer().append(extType).append(",").append(extContent).toString();
			}else {
				return null;
			}
			jsonValueStr = new JsonValueString();
			((JsonValueString)jsonValueStr).setValue(value);
			listCert.add(jsonValueStr);
		}
		return new JsonValueArray(listCert);
	}
	
	public static String formatHLJCAExtendData(Integer symmAlg,Integer templateId,Integer operatorId,List certExtend,List userExtend) {
		// A key is put only when its input is non-empty, so all-null inputs put no key at all;
		// integers are stored as JSON strings such as "3".
		JsonObject jsonObject = new JsonObject();
		JsonValueArray certExtendArray = parseExtend(certExtend);
		JsonValueArray userExtendArray = parseExtend(userExtend);
		JsonValueString jsonValueSymmAlg = parseJsonString(symmAlg);
		JsonValueString jsonValueTemplateId = parseJsonString(templateId);
		JsonValueString jsonValueOperatorId = parseJsonString(operatorId);
		jsonObject = putValue(jsonObject, "symmAlgo", jsonValueSymmAlg);
		jsonObject = putValue(jsonObject, "templateID", jsonValueTemplateId);
		jsonObject = putValue(jsonObject, "operatorId", jsonValueOperatorId);
		jsonObject = putValue(jsonObject, "certExtend", certExtendArray);
		jsonObject = putValue(jsonObject, "relatedInfoExt", userExtendArray);
		
		return jsonObject.toJson();
	}
	
	private static JsonObject putValue(JsonObject jsonObject, String key, JsonValue value) {
		// The empty test comes from DataUtils.isEmpty, so a null from parseExtend or
		// parseJsonString drops that key.
		if(!DataUtils.isEmpty(value)) {
			jsonObject.put(key, value);
		}
		return jsonObject;
	}
	
	private static JsonValueString parseJsonString(Integer symmAlg) {
		if(!DataUtils.isEmpty(symmAlg)) {
			JsonValueString jsonValue = new JsonValueString();
			jsonValue.setValue(String.valueOf(symmAlg));
			return jsonValue;
		}
		return null;
	}
	
	/**
	 * ["plain","signdata","len","sn","version"]
	 * 
	 * @param path
	 * @return byte array ["原文","签名信息","签名数据长度","SN","版本号"];
	 * @throws IOException
	 */
	public static byte[][] parseVideoFile(String path) throws IOException {

		RandomAccessFile randomAccessFile = null;
		// 签名数据长度
		byte[] len = new byte[4];
		// SN
		byte[] sn = new byte[64];
		// 版本号
		byte[] version = new byte[1];
		byte[] sign;
		byte[] plain;

		try {
			randomAccessFile = new RandomAccessFile(path, "r");
			// 文件长度
			long length = randomAccessFile.length();
			// 读取 签名数据长度(4b)+sn(64b)+版本号(1b) 共69个字节
			int pos = (int) (length - 69);
			randomAccessFile.seek(pos);

			randomAccessFile.read(len);

			randomAccessFile.read(sn);
			randomAccessFile.read(version);

			// 签名数据长度
			int signLen = Utils.generateInt(len);
			// The signature sits just before the trailer, and the plain data fills everything
			// before it. A 1000-byte file with signLen 100 reads the trailer at 931, the signature
			// at 831..930 and 831 bytes of plain data.
			pos = pos - signLen;
			// 设置指针位置
			randomAccessFile.seek(pos);
			sign = new byte[signLen];
			randomAccessFile.read(sign);

			// 读取原文
			plain = new byte[pos];
			randomAccessFile.seek(0);
			randomAccessFile.read(plain);

			return new byte[][] { plain, sign, len, sn, version };

		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}

	}

	/**
	 * 补齐数组长度，不可交换顺序，补头插尾。
	 * @param src
	 * @param length
	 * @return
	 */
	public static byte[] fillBytes(byte[] src, int length) {

		if (src == null) {
			return null;
		}

		// An array that is already long enough is returned as the same object, not a copy, and a
		// longer array is not truncated.
		if (src.length >= length) {
			return src;
		}

		byte[] dest = new byte[length];
		// Copies to the tail so zeros fill the head: {1,2} with length 4 gives {0,0,1,2}.
		System.arraycopy(src, 0, dest, dest.length - src.length, src.length);

		return dest;
	}
	/**
	 * 将BigInteger转为16进制
	 * @param integer
	 * @return
	 */
	public static String biginter2HexString(BigInteger integer) {
		// toByteArray is two's complement with a sign byte, so 255 gives {0x00,0xFF} and the
		// result "00ff", in lower case unlike byte2Hex.
		byte[] bs = integer.toByteArray();
		return byte2HexIgnoreCase(bs);
	}
	/**
	 * Convert a byte array to hex string
	 * 
	 * @param bs
	 * @return
	 */
	public static String byte2HexIgnoreCase(byte[] bs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bs.length; i++) {
			String hex = Integer.toHexString(bs[i] & 0xff);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			buf.append(hex);
		}
		return buf.toString();
	}
	//去除开头的0x00字节
	public static String byteArr2Str(byte[] buffer){
		int length = 0;
		// length ends as the index of the first non-zero byte, so {0,0,0x41} gives "A". When every
		// byte is zero it stays 0 and the whole buffer is decoded, zeros included.
		for(int i = 0; i < buffer.length; ++i){
			if(buffer[i] != 0x00){
				length = i;
				break;
			}
		}
		return new String(buffer, length, buffer.length-length);
	}
}
