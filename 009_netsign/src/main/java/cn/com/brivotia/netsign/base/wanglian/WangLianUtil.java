/*
 * Declares static byte-array helpers for key generation, key and message encryption and
 * decryption, plain-envelope handling and splitting or joining text segments. Their signatures
 * take algorithm names, certificates, private keys and provider names, and declare the checked JCE
 * exceptions of key lookup and cipher use. In the bodies shown, the constructor and every method
 * throw java.lang.Error at once. No call returns a value and none raises the declared checked
 * exceptions; Test's RSAEnc and SM2Enc call generateKey and generatePlainEnv and so end in that
 * Error.
 */
package cn.com.brivotia.netsign.base.wanglian;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import cn.com.brivotia.netsign.crypto.util.NSRandom;

public class WangLianUtil {
	
	private static NSRandom sRan;
	
	public WangLianUtil() {
		super();
		throw new Error("Unresolved compilation problems: \n"
				+ "	The import cn.com.brivotia.netsign.crypto.util.NSRandom cannot be resolved\n"
				+ "	NSRandom cannot be resolved to a type\n"
				+ "	NSRandom cannot be resolved to a type\n"
				+ "	NSRandom cannot be resolved to a type\n");
	}



	public static byte[] generateKey(String algName)
			throws NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Private overload of generateKey taking a length instead of an algorithm name; Java picks it
	 * only for an int argument from inside this class.
	 */
	private static byte[] generateKey(int len){
		throw new Error("Unresolved compilation problem: \n"
				+ "	NSRandom cannot be resolved to a type\n");
	}

	public static byte[] encryptKey(byte[] inData, X509Certificate cert, String provider)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] decryptKey(byte[] content, PrivateKey rsaPrivateKey, String provider) 
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] encryptMsg(byte[] plain, byte[] key, String alg, String provider)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] decryptMsg(byte[] msg, byte[] key, String alg, String provider)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] generatePlainEnv(String alg, byte[] key){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static String getSymmAlg(byte[] content) {	
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] getKeyInPlainEnv(byte[] envElope, String alg){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] getKeyInPlainEnvBak(byte[] envElope, String alg){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[][] splitText(byte[] data, String signType){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static Object[] catText(byte[][] segments, int start, int end){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[] catText4ReturnValue(byte[][] segments){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static byte[][] splitTextFromReturnValue(byte[] data){
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
