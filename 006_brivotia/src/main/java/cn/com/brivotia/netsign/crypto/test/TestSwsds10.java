/*
 * Generates an SM2 signing key pair through SDFJNI and signs a fixed eight-character string with
 * SM3 and the private scalar D. It then verifies that signature against the generated public key.
 * The key coordinates, the signature and the verify result are logged through CryptoUtil debug
 * output.
 */
package cn.com.brivotia.netsign.crypto.test;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

public class TestSwsds10 {
	
	public static void main(String[] args) throws Exception{
		CryptoUtil.debug = true;
		SDFJNI.init();
		
		SM2PublicKey pubk = new SM2PublicKey();
		SM2PrivateKey prik = new SM2PrivateKey();
		SDFJNI.generateSM2SignKeyPair(pubk, prik);
		
		CryptoUtil.debug("public key x", pubk.getX());
		CryptoUtil.debug("public key y", pubk.getY());
		CryptoUtil.debug("private key D", prik.getD());
		
		byte[] signed = SDFJNI.SM2SignWithExternalKey("11111111".getBytes(), "SM3", prik.getD(), null, null);
		
		CryptoUtil.debug("signed text", signed);
		
		boolean verified = SDFJNI.SM2VierifyWithExternalKey("11111111".getBytes(), "SM3", signed, pubk, null);
		
		CryptoUtil.debug("verify result "+verified);
	}
}
