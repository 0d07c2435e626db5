/*
 * Parses a server reply carrying a random value, either in plaintext or encrypted, plus an
 * envelope, and exposes the parts as raw bytes, hex or Base64.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

/**
 * 随机数，可能经过加密。对外只提供解析后的结果。
 * 
 */
public class SecurityRandom {
	private byte[] ran;//回送数据解包后随机数的原文。
	private byte[] envelopeRan;//回送数据解包后随机数的信封。
	private byte[] cipherRan;//回送数据（暂存用密钥加密了的或者明文）。
	private byte isCipher;
	
	/**
	 * Layout: a flag byte, a 4-byte length L1, L1 value bytes, a 4-byte length L2, then L2
	 * envelope bytes. Each length must fit what remains after the 9 header bytes, so in a 20-byte
	 * reply L1 = 5 allows L2 up to 6.
	 */
	void parse(byte[] result){
		//暂存用密钥加密了的或者明文。
		if (result == null || result.length < 9) {
			throw new IllegalArgumentException("invalid random data length");
		}
		isCipher = result[0];
		byte[] lengthBs = new byte[4];
		System.arraycopy(result,1, lengthBs, 0, 4);
		//设置随机数
		int length = Utils.generateInt(lengthBs);
		if (length < 0 || length > result.length - 9) {
			throw new IllegalArgumentException("invalid random data length");
		}
		cipherRan = new byte[length];
		System.arraycopy(result,5, cipherRan, 0, length);
		//信封长度(4 byte) + 加密信封
		lengthBs = new byte[4];
		System.arraycopy(result,5+cipherRan.length, lengthBs, 0, 4);
		length = Utils.generateInt(lengthBs);
		if (length < 0 || length > result.length - 9 - cipherRan.length) {
			throw new IllegalArgumentException("invalid random envelope length");
		}
		envelopeRan = new byte[length];
		System.arraycopy(result,9+cipherRan.length, envelopeRan, 0, length);
		// When the flag is not 1 the value is plaintext, so it moves to ran and cipherRan becomes
		// null; when the flag is 1, ran stays null.
		if(!isCipher()){
			ran = cipherRan;
			cipherRan = null;
		}
	}
	
	public boolean isCipher() {
		if(isCipher == 1)
			return true;
		else
			return false;
	}

	public byte[] getRandom(){
		return ran;
	}
	
	public String getHexRandom(){
		return Utils.toHexString(ran);
	}
	
	public byte[] getRandomCipher() {
		return cipherRan;
	}

	public byte[] getRandomEnvelope() {
		return envelopeRan;
	}
	
	public String getRandomCipherB64() {
		return Base64.encode(cipherRan);
	}

	public String getRandomEnvelopeB64() {
		return Base64.encode(envelopeRan);
	}
}
