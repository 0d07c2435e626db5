/*
 * Converts SM2 signatures in both directions between a DER SEQUENCE of two INTEGERs and a raw
 * 64-byte r || s form. asn1ToRawSM2Signature checks the endian flag and splits the DER input into
 * r and s. It then right-aligns each value into 32 bytes and can byte-reverse them.
 * rawToAsn1SM2Signature checks its three flags, splits the 64 bytes into halves and can reverse
 * them. It then pads or strips leading zeros, can add a 0x00 sign byte, and wraps both values as
 * INTEGERs inside a SEQUENCE. Flags are matched against the string constants with equals, so any
 * other spelling throws an Exception before parsing, and all working state is local.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.der.util.DERSegment;

import java.util.Arrays;

/**
 * SM2 签名格式转换
 * 
		r、s不足32字节前补0
 */
public class ConvertSM2Signature {

	
	public static final String ASN1 = "ASN1";
	/**
	 * 填充
	 */
	public static final String FILLED = "FILLED";                             // 前补0到32字节
	public static final String NOFILLED = "NOFILLED";                         // 不补0
	/**
	 * 前导0的处理
	 */
	public static final String INTEGER = "INTEGER";                           // 遵循ASN.1  INTEGER 类型, 负数取原码的补码, 因此补码最前面一字节表示正负
	public static final String NOINTEGER = "NOINTEGER";                       // 移除前导0
	
	public static final String NOASN1 = "NOASN1";
	public static final String B = "B";                                       // 大端序
	public static final String L = "L";                                       // 小端序
	

	
	/**
	 * SM2 签名由asn1格式转换为原始格式
	 * 
	 * @param SM2Signature  转换参数, asn1格式的签名
	 * @param toEndian      转换后的大小端序 : B为大端序, L为小端序                        
	 * @return 原始格式签名 r || s
	 */
	public static byte[] asn1ToRawSM2Signature(byte[] SM2Signature, String toEndian) throws Exception {
		// Only "B" or "L" pass; null also fails here, because equals is called on the constants
		// and not on the argument.
		if (!B.equals(toEndian) && !L.equals(toEndian)) {
			throw new Exception("params error , toEndian : " + toEndian);
		}
		
		byte[][] ret = parseAsn1SM2Signature(SM2Signature);
		
		return genRawSM2Signature(ret[0], ret[1], toEndian);
	}
	
	
	/**
	 *  获取asn1 SM2 signature[r, s]
	 *  
	 * @return signature[][2] [0] : r [1] : s
	 */
	private static byte[][] parseAsn1SM2Signature(byte[] SM2Signature) throws Exception {
	    // Only the first byte is checked for the SEQUENCE tag 0x30 before deeper parsing; a null
	    // or empty array fails here with NullPointerException or ArrayIndexOutOfBoundsException
	    // instead of this message.
	    if(SM2Signature[0] != 0x30){
	    	throw new Exception("Not a der encoded sm2 signature");  
	    }
		
		DERSegment derSignature = new DERSegment(SM2Signature);
		derSignature = derSignature.getInnerDERSegment();

		
		// r and s are taken, in this order, from the first and second elements inside the sequence
		// as contents without tag and length, so either may carry a leading 0x00 sign byte.
		byte[] r = derSignature.nextDERSegment().getInnerData();
		byte[] s = derSignature.nextDERSegment().getInnerData();
		
		return new byte[][] {r, s};
	}
	
	
	
	/**
	 * 生成原始格式SM2 signature[r, s] 
	 * 	
	 * @return r || s, 各32字节
	 */
	private static byte[] genRawSM2Signature(byte[] r, byte[] s, String endian) throws Exception {
		// Each value is right-aligned into a fresh zeroed 32-byte array. A 33-byte r of 00 88 ...
		// keeps its last 32 bytes 88 ..., while a 31-byte r lands at index 1 with index 0 left as
		// 0.
		byte[] r32 = new byte[32];
		byte[] s32 = new byte[32];
		dataCopy(r, r32);
		r = r32;
		
		dataCopy(s, s32);
		s = s32;
		
		// 大小端序变换
		if (L.equals(endian)) {
			byte[][] ret = convertEndian(new byte[][] {r, s});
			r = ret[0];
			s = ret[1];
		}
		
		return connectByteArray(new byte[][] {r, s});
	}
	
	
	/**
	 * SM2 签名由原始格式转换为asn1格式
	 * 
	 * @param SM2Signature   转换参数[r,s]
	 * @param fromEndian     转换参数的大小端序 : B为大端序, L为小端序            
	 * @param toPadding      转换后的填充方式: 补0到32字节 或者 不补0        
	 * @param toIntegerID    转换参数的 INTEGER 处理方式  
	 * @return asn1格式签名
	 */
	public static byte[] rawToAsn1SM2Signature(byte[] SM2Signature, String fromEndian, String toPadding, String toIntegerID) throws Exception {
		// All three flags are checked before the data is touched; any unknown value, including
		// null, throws.
		if ((!B.equals(fromEndian) && !L.equals(fromEndian)) ||
			(!FILLED.equals(toPadding) && !NOFILLED.equals(toPadding)                     ) ||
			(!INTEGER.equals(toIntegerID) && !NOINTEGER.equals(toIntegerID)               ) ) {
			throw new Exception("params error , fromEndian : " + fromEndian +" , toPadding : " + toPadding + " , toIntegerID : " + toIntegerID);
		}
		
		byte[][] ret = parseRawSM2Signature(SM2Signature, fromEndian);
					
		return genAsn1SM2Signature(ret[0], ret[1], toPadding, toIntegerID);
	}
	
	
	/**
	 *  获取原始格式SM2 signature[r, s]
	 *  
	 * @return signature[][2] [0] : r [1] : s
	 */
	private static byte[][] parseRawSM2Signature(byte[] SM2Signature, String endian) throws Exception {
		if (null == SM2Signature) {
			throw new Exception("SM2Signature parameter is empty");
		}
		// Only exactly 64 bytes are accepted: the first 32 are r and the last 32 are s.
		if (64 != SM2Signature.length) {
			throw new Exception("SM2Signature parameter length error , SM2Signature length : " + SM2Signature.length);
		}

		byte[] r = new byte[32];
		byte[] s = new byte[32];
		System.arraycopy(SM2Signature, 0, r, 0, 32);
		System.arraycopy(SM2Signature, 32, s, 0, 32);
		
		// 大小端序变换
		if (L.equals(endian)) {
			byte[][] ret = convertEndian(new byte[][] {r, s});
			r = ret[0];
			s = ret[1];
		}
		
		return new byte[][] {r, s};
	}
	
	
	/**
	 * 生成 asn.1 格式 SM2 Signature
	 * 
	 * 注意 ：
	 *      sm2 r,s 为 INTEGER 类型, 最高位为1时按负数解释,
	 *      因此正数最高位为1时需在前面添加一个字节00
	 *
	 * @return asn1格式签名
	 */
	private static byte[] genAsn1SM2Signature(byte[] r, byte[] s, String padding, String integerID) {
		// With FILLED, r and s are already 32 bytes after parseRawSM2Signature, so this copy
		// leaves them unchanged.
		if (FILLED.equals(padding)) {
			byte[] r32 = new byte[32];
			byte[] s32 = new byte[32];
			dataCopy(r, r32);
			r = r32;
			
			dataCopy(s, s32);
			s = s32;
		} else {
			// 移除前补0
			while (0 == r[0]) {
				byte[] tmp = new byte[r.length - 1];
				System.arraycopy(r, 1, tmp, 0, tmp.length);
				r = tmp;
			}
			while (0 == s[0]) {
				byte[] tmp = new byte[s.length - 1];
				System.arraycopy(s, 1, tmp, 0, tmp.length);
				s = tmp;
			}
		}
		
		
		/**
		 * 如果第一个字节大于0X7F，表示是负数，此时应该在数据前面添加一个字节00
		 */
		if (integerID.equals(INTEGER)) {
			// Java bytes are signed, so r[0] < 0 means the top bit is set (0x80 to 0xFF). A
			// 32-byte r starting 0x88 becomes 33 bytes 00 88 ..., so the INTEGER encoded under tag
			// 0x02 reads as positive.
			if (r[0] < 0) {
				byte[] tmp = new byte[r.length + 1];
				tmp[0] = 0;
				System.arraycopy(r, 0, tmp, 1, r.length);
				r = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, tmp);
			} else {
				r = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, r);
			}
			
			if (s[0] < 0) {
				byte[] tmp = new byte[s.length + 1];
				tmp[0] = 0;
				System.arraycopy(s, 0, tmp, 1, s.length);
				s = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, tmp);
			} else {
				s = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, s);
			}
		} else {
			// 生成DER编码
			r = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, r);
			s = cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X02, s);
		}
		
		// r + s
		byte[] signature = connectByteArray(new byte[][] {r, s});
			    
	    // 外层sequence包装	    
		return cn.com.brivotia.netsign.der.util.DERUtil.generateDERCode(0X30, signature);
	}
	
	
	/**
	 * 大小端序变换
	 * @param data
	 * @return 字节序反转后的数据
	 */
	private static byte[][] convertEndian(byte[][] data) throws Exception {
		// Each input array is reversed into a new array, so the caller's arrays stay as they were;
		// a null or empty element throws.
		byte[][] ret = new byte[data.length][];
		
		for (int i = 0; i < data.length; i++) {
			if (null == data[i] || data[i].length == 0) {
				throw new Exception("paramter error");
			}
			
			byte[] tmp = new byte[data[i].length];
			for (int j = 0; j < tmp.length; j++) {
				tmp[j] = data[i][tmp.length - j - 1];
			}
			
			ret[i] = tmp;
		}
		
		return ret;
	}
	
	
	/**
	 * 拷贝数据
	 * @param from  数据源
	 * @param to    数据拷贝队列
	 */
	private static void dataCopy(byte[] from, byte[] to) {
		// Right-aligns from into to. When from is longer, its leading bytes are dropped; when it
		// is shorter, to keeps its leading bytes, which are zero for the fresh arrays used here.
		if (from.length >= to.length) {
			System.arraycopy(from, from.length - to.length, to, 0, to.length);
		} else {
			System.arraycopy(from, 0, to, to.length - from.length, from.length);
		}
	}
	
	
	/**
	 * 拼接数据
	 * @param data
	 * @return 拼接后的数据
	 */
	private static byte[] connectByteArray(byte[][] data) {
		// The first pass sums the lengths to size the result; the second pass copies each array in
		// order at a running offset.
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			len += data[i].length;
		}
		
		byte[] tmp = new byte[len];
		int off = 0;
		for (int i = 0; i < data.length; i++) {
			System.arraycopy(data[i], 0, tmp, off, data[i].length);
			off += data[i].length;
		}
		
		return tmp;
	}
	
	
	/**
	 * Round-trip self-test on fixed vectors. Raw conversion of both DER forms must give the same r
	 * || s, and converting back with INTEGER or NOINTEGER must reproduce asn1Signed1 or
	 * asn1Signed2 byte for byte; any mismatch throws.
	 */
	public static void main(String[] args) throws Exception  {
		byte[] r = Utils.hexString2ByteArray("88dcc0866c971657cc90114d993e39f2f63b88e0d79ddc999c1ebc3322560fdc");
		byte[] s = Utils.hexString2ByteArray("94e05ae045271c534b8a35a5a1c9bf909d192fbdd1f31e1b6dc94d9d0ff47d22");
		byte[] rs = connectByteArray(new byte[][] {r, s});
		
		byte[] asn1Signed1 = Utils.hexString2ByteArray("304602210088dcc0866c971657cc90114d993e39f2f63b88e0d79ddc999c1ebc3322560fdc02210094e05ae045271c534b8a35a5a1c9bf909d192fbdd1f31e1b6dc94d9d0ff47d22");
		byte[] asn1Signed2 = Utils.hexString2ByteArray("3044022088dcc0866c971657cc90114d993e39f2f63b88e0d79ddc999c1ebc3322560fdc022094e05ae045271c534b8a35a5a1c9bf909d192fbdd1f31e1b6dc94d9d0ff47d22");
		
		byte[] rawSigned = asn1ToRawSM2Signature(asn1Signed1, "B");
		if (!Arrays.equals(rawSigned, rs)) {
			throw new Exception("asn1ToRawSM2Signature error");
		}
		System.out.println("asn1ToRawSM2Signature success");
		
		byte[] retAsn1Signed = rawToAsn1SM2Signature(rs, "B", "FILLED", "INTEGER");
		if (!Arrays.equals(retAsn1Signed, asn1Signed1)) {
			throw new Exception("rawToAsn1SM2Signature error");
		}
		System.out.println("rawToAsn1SM2Signature success");
		
		rawSigned = asn1ToRawSM2Signature(asn1Signed2, "B");
		if (!Arrays.equals(rawSigned, rs)) {
			throw new Exception("asn1ToRawSM2Signature error");
		}
		System.out.println("asn1ToRawSM2Signature success");
		
		retAsn1Signed = rawToAsn1SM2Signature(rs, "B", "FILLED", "NOINTEGER");
		if (!Arrays.equals(retAsn1Signed, asn1Signed2)) {
			throw new Exception("rawToAsn1SM2Signature error");
		}
		System.out.println("rawToAsn1SM2Signature success");
	}
	
}
