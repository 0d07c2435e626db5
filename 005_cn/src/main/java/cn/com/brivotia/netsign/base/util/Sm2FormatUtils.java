/*
 * Fixed-argument wrappers over the SM2 cipher and signature converters. Each cipher method only
 * picks the source order, the ASN1 or NOASN1 flag and the target order passed to
 * ConvertSM2Cipher.convert. The result and any exception therefore come from that call. Old
 * methods pass C123 as the source and New methods pass C132.
 */
package cn.com.brivotia.netsign.base.util;

/**
 * 进行SM2密文与签名的格式转换
 */
public class Sm2FormatUtils {
	// 旧接口、原始格式转成新接口、原始格式
	public static byte[] cipherOld2NewRaw(byte[] data) throws Exception {
		byte[] c1c3c2 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C123, ConvertSM2Cipher.NOASN1, ConvertSM2Cipher.C132);
		return c1c3c2;
	}
	
	// 新接口、原始格式转成旧接口、原始格式
	public static byte[] cipherNew2OldRaw(byte[] data) throws Exception {
		byte[] c1c2c3 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C132, ConvertSM2Cipher.NOASN1, ConvertSM2Cipher.C123);
		return c1c2c3;
	}
	
	// 旧接口、原始格式转成旧接口、原始格式
	public static byte[] cipherOld2OldRaw(byte[] data) throws Exception {
		byte[] c1c2c3 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C123, ConvertSM2Cipher.NOASN1, ConvertSM2Cipher.C123);
		return c1c2c3;
	}
	
	// 新接口、原始格式转成新接口、原始格式
	public static byte[] cipherNew2NewRaw(byte[] data) throws Exception {
		byte[] c1c3c2 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C132, ConvertSM2Cipher.NOASN1, ConvertSM2Cipher.C132);
		return c1c3c2;
	}
	
	// 旧接口、原始格式转由新接口、ASN1维护过的格式
	public static byte[] cipherOld2NewAsn1(byte[] data) throws Exception {
		byte[] c1c3c2 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C123, ConvertSM2Cipher.ASN1, ConvertSM2Cipher.C132);
		return c1c3c2;
	}
	
	// 新接口、原始格式转由旧接口、ASN1维护过的格式
	public static byte[] cipherNew2OldAsn1(byte[] data) throws Exception {
		byte[] c1c2c3 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C132, ConvertSM2Cipher.ASN1, ConvertSM2Cipher.C123);
		return c1c2c3;
	}
	
	// 旧接口、原始格式转由旧接口、ASN1维护过的格式
	public static byte[] cipherOld2OldAsn1(byte[] data) throws Exception {
		byte[] c1c2c3 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C123, ConvertSM2Cipher.ASN1, ConvertSM2Cipher.C123);
		return c1c2c3;
	}
	
	// 新接口、原始格式转由新接口、ASN1维护过的格式
	public static byte[] cipherNew2NewAsn1(byte[] data) throws Exception {
		byte[] c1c3c2 = ConvertSM2Cipher.convert(data, ConvertSM2Cipher.C132, ConvertSM2Cipher.ASN1, ConvertSM2Cipher.C132);
		return c1c3c2;
	}
	
	// 原始格式签名结果转换为asn1格式
	public static byte[] signatureRaw2Asn1(byte[] signed) throws Exception {
		// Uses big-endian order, 32-byte padding and a 0x00 sign byte where the top bit is set.
		// The input must be exactly 64 bytes of r || s, or rawToAsn1SM2Signature throws.
		return ConvertSM2Signature.rawToAsn1SM2Signature(signed, ConvertSM2Signature.B, ConvertSM2Signature.FILLED, ConvertSM2Signature.INTEGER);
	}
}
