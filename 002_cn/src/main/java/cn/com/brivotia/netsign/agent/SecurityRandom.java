/*
 * Holds a random value split out of one byte block by parse, in plaintext or cipher form plus an
 * envelope form, with raw, hex and Base64 getters.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

public class SecurityRandom {
	private byte[] ran;
	private byte[] envelopeRan;
	private byte[] cipherRan;
	private byte isCipher;
	
	/**
	 * Layout: flag byte, 4-byte length n, n bytes, 4-byte length m, m bytes; n=16 puts the second
	 * length at offset 21 and the envelope at 25. Too short an array throws.
	 */
	void parse(byte[] ranText) {
		isCipher = ranText[0];
		byte[] lengthBs = new byte[4];
		System.arraycopy(ranText, 1, lengthBs, 0, 4);
		int length = Utils.generateInt(lengthBs);
		cipherRan = new byte[length];
		System.arraycopy(ranText, 1+4, cipherRan, 0, length);
		
		lengthBs = new byte[4];
		System.arraycopy(ranText, 1+4+cipherRan.length, lengthBs, 0, 4);
		length = Utils.generateInt(lengthBs);
		envelopeRan = new byte[length];
		System.arraycopy(ranText, 1+4+cipherRan.length+4, envelopeRan, 0, length);
		
		// Unless the flag is 0x01, the first block is plaintext: it moves to ran and
		// getRandomCipher returns null; with 0x01, ran stays null.
		if(!isCipher()) {
			//明文随机数
			ran = cipherRan;
			cipherRan = null;
		}
	}
	
	public boolean isCipher() {
		return isCipher == (byte)0x01;
	}
	
	//明文随机数
	public byte[] getRandom() {
		return ran;
	}
	
	//十六进制明文随机数
	public String getHexRandom() {
		return Utils.toHexString(ran);
	}
	
	//密文随机数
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
