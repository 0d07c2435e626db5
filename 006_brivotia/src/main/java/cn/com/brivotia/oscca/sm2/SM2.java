/*
 * Provides SM2-style key generation, signing and verification in software on an EC point library,
 * using the values held in SM2Util (gmg, gmn, gmp, gmb). genKeyPair and signHash draw scalars from
 * one shared SecureRandom. signHash returns (r, s) DER-encoded through SM2Util.derEncode, and
 * verifyHash accepts that form or a raw 64/65-byte r||s, then recomputes r from the public point.
 * checkKeyPair and checkPublicKey test a key by recomputing its point or the curve equation. The
 * other static fields are settings that this class only stores and returns.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import cn.com.brivotia.jcajce.math.ec.ECAlgorithms;
import cn.com.brivotia.jcajce.math.ec.ECPoint;
import cn.com.brivotia.jcajce.util.BigIntegers;

public class SM2 {
	/**
	 * These flags and the other settings are static, so a setter changes them for every caller in
	 * the JVM, with no synchronization.
	 */
	private static boolean SM2_SIGN_MODE_HARD=false; //false 为软件，默认软件签名验签
	private static boolean SM2_VERIFY_MODE_HARD=false; //false 为软件，默认软件签名验签
	private static String SM2_PROVIDER;
	public final static String SM2_PROVIDER_OSCCAV3 = "osccav3jni"; 
	public static boolean isIntegerIsUnsignedSignature() {
		return integerIsUnsignedSignature;
	}
	public static void setIntegerIsUnsignedSignature(boolean isUnsigned) {
		integerIsUnsignedSignature = isUnsigned;
	}
	
	
	private static boolean isCacheSM2;
	private static int sm2CacheSize;
	private static String sm2SignGear;
	private static String sm2VerifyGear;
	private static boolean integerIsUnsignedSignature = true;
	
	
	protected static String cryptoDevice = null;

	
	
	public static boolean isCacheSM2() {
		return isCacheSM2;
	}
	public static void setCacheSM2(boolean isCacheSM2) {
		SM2.isCacheSM2 = isCacheSM2;
	}
	public static int getSm2CacheSize() {
		return sm2CacheSize;
	}
	public static void setSm2CacheSize(int sm2CacheSize) {
		SM2.sm2CacheSize = sm2CacheSize;
	}
	public static String getSm2SignGear() {
		return sm2SignGear;
	}
	public static void setSm2SignGear(String sm2SignGear) {
		SM2.sm2SignGear = sm2SignGear;
	}
	public static String getSm2VerifyGear() {
		return sm2VerifyGear;
	}
	public static void setSm2VerifyGear(String sm2VerifyGear) {
		SM2.sm2VerifyGear = sm2VerifyGear;
	}
	public static void setSM2Provider(String provider){
		SM2_PROVIDER = provider;
	}
	public static String getSM2Provider(){
		return SM2_PROVIDER;
	}
	/**
	 * @param mode false 为软件
	 */
	public static void setSM2SignModeHard(boolean mode){
		SM2_SIGN_MODE_HARD = mode;
	}
	/**
	 * @return false 为软件
	 */
	public static boolean isSM2SignModeHard(){
		return SM2_SIGN_MODE_HARD;
	}

	
	/**
	 * @param mode false 为软件
	 */
	public static void setSM2VerifyModeHard(boolean mode){
		SM2_VERIFY_MODE_HARD = mode;
	}
	
	/**
	 * 
	 * @return false 为软件
	 */
	public static boolean isSM2VerifyModeHard(){
		return SM2_VERIFY_MODE_HARD;
	}
	
	
	
	/**
	 * 设置加解密设备
	 * @param deviceName
	 */
	public static void setCryptoDevice(String deviceName){
		cryptoDevice = deviceName;
	}
	public static String getCryptoDevice(){
		return cryptoDevice;
	}
		
	/**
	 * Built once at class load and shared by every genKeyPair and signHash call.
	 */
	private final static SecureRandom random = getRandom();
	
	private static SecureRandom getRandom() {
		SecureRandom random;
		try{
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception exp) {
			// 系统不支持SHA1PRNG算法，则使用系统的默认算法来产生随机数。
			random = new SecureRandom();
		}

		return random;
	}
	

	/**
	 * Each array must hold at least 32 bytes. Values are written right-aligned and big-endian, and
	 * leading bytes are not cleared: a 31-byte X lands at offset 1, and byte 0 keeps its old
	 * content.
	 */
	public static void genKeyPair(byte[]privKey,byte[] pubKeyX,byte[] pubKeyY){
		ECPoint   kg;
		java.math.BigInteger k;
		byte[] temp;
		k = null;
		int	nBitLength = SM2Util.gmn.bitLength();
		do
		{	
			k = new BigInteger (nBitLength, random);
			// mod yields 0 up to SM2Util.gmn − 1. A zero scalar gives the point at infinity, which
			// the loop test rejects, so a new scalar is drawn.
			k = k.mod(SM2Util.gmn);
			kg = SM2Util.gmg.multiply(k);
		}while(kg.isInfinity());
		temp = BigIntegers.asUnsignedByteArray(k);
		System.arraycopy(temp, 0, privKey, Math.max(0, 32-temp.length), Math.min(temp.length,  32));
		
		temp = BigIntegers.asUnsignedByteArray(kg.getX().toBigInteger());
		System.arraycopy(temp, 0, pubKeyX, Math.max(0, 32-temp.length), Math.min(temp.length, 32));
		temp = BigIntegers.asUnsignedByteArray(kg.getY().toBigInteger());
		System.arraycopy(temp, 0, pubKeyY, Math.max(0, 32-temp.length), Math.min(temp.length, 32));
	}

	/**
	 * Recomputes SM2Util.gmg times the key and compares its 32-byte, zero-padded X and then Y with
	 * the arrays. Each array must be exactly 32 bytes to match.
	 */
	public static boolean  checkKeyPair(byte[]privKey,byte[] pubKeyX,byte[] pubKeyY){
		// The prepended zero makes BigInteger read the key as non-negative. A first byte of 0x80
		// or more would otherwise read as negative; for 0x7A–0x7F the extra zero changes nothing.
		if((0xFF & privKey[0]) > 0x79){
			byte[] tmp = new byte[privKey.length+1];
			tmp[0]=0;
			System.arraycopy(privKey, 0, tmp, 1, privKey.length);
			privKey = tmp;
		}
		CryptoUtil.debug(pubKeyX);
		CryptoUtil.debug(pubKeyY);
		java.math.BigInteger k =new java.math.BigInteger(privKey);;
		ECPoint   kg;
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		byte[] temp;
		kg = SM2Util.gmg.multiply(k);
		temp = BigIntegers.asUnsignedByteArray(kg.getX().toBigInteger());
		System.arraycopy(temp, 0, x, Math.max(0, 32-temp.length), Math.min(temp.length, 32));
		if(!Arrays.equals(x, pubKeyX)){
			return false;
		}
		temp = BigIntegers.asUnsignedByteArray(kg.getY().toBigInteger());
		System.arraycopy(temp, 0, y, Math.max(0, 32-temp.length), Math.min(temp.length, 32));
		if(!Arrays.equals(y, pubKeyY)){
			return false;
		}
		return true;
	}
	
    /**
	 *  
	 **msg_hash... 32 bytes
	 *  
	 * signature  = [1B 30] 
			   [1B length] 
			   [1B 02] [1B length] [ r ] 
			   [1B 02] [1B length] [ s ] 
	 */
	public static byte[] signHash(byte[] msg_hash,byte[] privkey){
		if(msg_hash.length != 32 ||privkey.length != 32){
			return null;
		}
		java.math.BigInteger e = new java.math.BigInteger(1,msg_hash);
		java.math.BigInteger r,s;
		r= null;
		s= null;
		int nBitLength = SM2Util.gmn.bitLength();
		do{
			java.math.BigInteger  k= null;
			do{						
				k = new java.math.BigInteger(nBitLength, random);
			}while(k.equals(java.math.BigInteger.ZERO) || k.compareTo(SM2Util.gmn)>=0);
			
			ECPoint   p = SM2Util.gmg.multiply(k);
			java.math.BigInteger x = p.getX().toBigInteger();
			r = x.mod(SM2Util.gmn);
			// continue goes to the while test, which repeats the attempt because s is still null
			// or zero. The second case would make the reduced r zero.
			if (r.equals(java.math.BigInteger.ZERO) || (e.add(r)).compareTo(SM2Util.gmn) == 0){
				continue;
			}
			
			java.math.BigInteger d = new java.math.BigInteger(1,privkey);
			r = (e.add(r)).mod(SM2Util.gmn);
			// The result is s = (1 + d)^-1 · (k − r·d) mod SM2Util.gmn, and mod never returns a
			// negative value. For example, with modulus 7, d = 2, k = 3, r = 4: the inverse of 3
			// is 5, k − r·d = −5, and 5·(−5) = −25 reduces to 3.
			s = (java.math.BigInteger.ONE.add(d)).modInverse(SM2Util.gmn).multiply(k.add(d.multiply(r).negate())).mod(SM2Util.gmn);
		}while (s == null || s.equals(java.math.BigInteger.ZERO));

		try {
			return SM2Util.derEncode(r, s);
		} catch (Exception expDerEncode) {
			return null;
		}
		
	}

	/**
	 * Packs r and s into a raw 64-byte signature and x and y into a 65-byte key with a 0x04
	 * prefix. Only the first 32 bytes of each are copied, so each must hold at least 32.
	 */
	private static boolean verifyHash(byte[] msg_hash,byte[] r,byte[] s,byte[] x,byte[] y){
		byte[] signature = new byte[64];
		System.arraycopy(r, 0, signature, 0, 32);
		System.arraycopy(s, 0, signature, 32, 32);
		byte[] pubkey = new byte[65];
		pubkey[0]=0x04;
		System.arraycopy(x, 0, pubkey, 1, 32);
		System.arraycopy(y, 0, pubkey, 33, 32);
		return verifyHash(msg_hash, signature, pubkey);
	}
	/**
	 * 验证签名
	 * @param msg_hash 原始数据的HASH值
	 * @param signature 签名值 可能是DER结构，可能是原始格式
	 * @param pubkey 公钥
	 * @return true/false 验签结果
	 */
	public static boolean verifyHash(byte[] msg_hash,byte[] signature,byte[] pubkey){
		if(msg_hash.length != 32){
			System.out.println("msg_hash length is wrong!");
			return false;
		}
		// Accepts 64 or 65 raw bytes, or 69 bytes and up, which is parsed as DER; 66–68 bytes and
		// anything under 64 are rejected. Every failure prints to stdout and returns false rather
		// than throwing.
		if(signature.length != 64 && signature.length != 65 && signature.length < 69){
			System.out.println("signatuer length is wrong!\nsignature length="+signature.length);
			return false;
		}
		if(pubkey.length != 64 && pubkey.length != 65){
			System.out.println("public key length is wrong!");
			return false;
		}
			
    	java.math.BigInteger e = new java.math.BigInteger(1,msg_hash);
		java.math.BigInteger r,s;
		r=null;
		s=null;
		if(signature.length >= 69){
			try {
				java.math.BigInteger[] rs = SM2Util.derDecode(signature);
				r = rs[0];
				s = rs[1];
			} catch (Exception expDerDecode) {
				System.out.println("signature structure is wrong!");
				return false;
			}
		}else{
			byte[] signpart = new byte[32];
			int pos = 0;
			// A 65-byte signature starting with 0x04 skips that byte. Any other 65-byte signature
			// is read from bytes 0–63, and its last byte is ignored.
			if(signature[0] == 0x04 && signature.length == 65){
				pos = 1;
			}
			System.arraycopy(signature, pos, signpart, 0, 32);
			r = new java.math.BigInteger(1,signpart);
			System.arraycopy(signature, pos+32, signpart, 0, 32);			
			s = new java.math.BigInteger(1,signpart);
		}
		
		if(r.compareTo(java.math.BigInteger.ONE) < 0 || r.compareTo(SM2Util.gmn) >= 0){
			System.out.println("Signature's R is wrong!");
			return false;
		}
		if(s.compareTo(java.math.BigInteger.ONE) < 0 || s.compareTo(SM2Util.gmn) >= 0){
			System.out.println("Signature's S is wrong!");
			return false;
		}
		
		// This local t hides the static field. The sum xy1 = s·gmg + t·Q is formed in one pass by
		// sumOfTwoMultiplies.
		java.math.BigInteger t = r.add(s).mod(SM2Util.gmn);

		ECPoint Q = SM2Util.octect2point(pubkey);
		ECPoint xy1 = ECAlgorithms.sumOfTwoMultiplies(SM2Util.gmg, s, Q, t);

		/* check that (e + x1) == r */
		java.math.BigInteger v = xy1.getX().toBigInteger().add(e).mod(SM2Util.gmn);
		// Any mismatch of (x1 + e) mod gmn with r prints the same message, whether the hash, the
		// signature or the key differs.
		if(v.compareTo(r) != 0){
			System.out.println("public key is wrong!");
			return false;
		}
		
		return true;
	}

	/**
	 * Generates a key pair and reuses the private key bytes as the hash. It times 100 signs and
	 * 100 verifies, the verifies using the last DER signature and the 64-byte X||Y key. For
	 * example, 100 ops in 5e8 ns prints 100·1e9/5e8 = 200 ops per second.
	 */
	public static void main0(String args[]){
		byte[] privKey=new byte[32];
		byte[] pubKeyX = new byte[32];
		byte[] pubKeyY = new byte[32];
		genKeyPair(privKey,pubKeyX,pubKeyY); 
		byte[] msg_hash = new byte[32];
		byte[] sign = new byte[64];
		System.arraycopy(privKey, 0, msg_hash, 0, 32);
		long startTime,endTime;
		int max = 100;
		startTime = System.nanoTime();
		for(int i = 0;i<max;i++){
			sign = signHash(msg_hash,privKey);
		}
		endTime = System.nanoTime();
		System.out.println(max+"\t sign opertation(s) estimated \t"+(endTime-startTime) + " nanoSecond(s) or \t" + 1.0*(endTime-startTime)/1000000000 + " second(s)\n per second has "+(max*1E09/(endTime-startTime))+" op(s)");
		
		boolean result = true;
		byte[] pubKey = new byte[64];
		System.arraycopy(pubKeyX, 0, pubKey, 0, 32);
		System.arraycopy(pubKeyY, 0, pubKey, 32, 32);
		startTime = System.nanoTime();
		for(int i = 0;i<max;i++){
			result = verifyHash(msg_hash,sign,pubKey);
		}
		endTime = System.nanoTime();
		System.out.println(max+"\t verify opertation(s) estimated \t"+(endTime-startTime) + " nanoSecond(s) or \t" + 1.0*(endTime-startTime)/1000000000 + " second(s)\n per second has "+(max*1E09/(endTime-startTime))+" op(s)");
		System.out.println("result is "+result);
	}
	public static void main(String args[]) throws Exception{

	}
	

    /**
     * Subtracted in checkPublicKey to form the −3x term.
     */
    private static BigInteger t = new BigInteger("3");

    /**
     * Checks that (x, y) lies on the SM2 curve: y^2 = x^3 + ax + b mod p.
     */
    public static boolean checkPublicKey(byte[] x, byte[] y) {
        // A leading zero byte makes BigInteger read each coordinate as unsigned, whatever its
        // length.
        byte[] tmp = new byte[x.length + 1];
        System.arraycopy(x, 0, tmp, 1, x.length);
        BigInteger px = new BigInteger(tmp);
        tmp = new byte[y.length + 1];
        System.arraycopy(y, 0, tmp, 1, y.length);
        BigInteger py = new BigInteger(tmp);

        py = py.multiply(py).mod(SM2Util.gmp);

        // Evaluates (x² − 3)·x + gmb mod gmp, which is x³ − 3x + b. px is not reduced first, but
        // the final mod still yields the reduced value to compare with y².
        BigInteger s = px.multiply(px).subtract(t).multiply(px).add(SM2Util.gmb).mod(SM2Util.gmp);
        if (py.equals(s)) {
            return true;
        } else {
            System.out.println("Wrong SM2 PublicKey");
            return false;
        }
    }
}
