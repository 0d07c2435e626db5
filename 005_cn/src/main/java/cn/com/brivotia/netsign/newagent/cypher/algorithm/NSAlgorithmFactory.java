/*
 * Builds NSAlgorithm instances for three uses, each setting only the fields that use needs and
 * leaving the rest unset. Values are stored exactly as given, with no empty checks; empty ones are
 * dropped only when the converter writes them to JSON.
 */
package cn.com.brivotia.netsign.newagent.cypher.algorithm;

/**
 * NSAlgorithmFactory.java for construct NSAlgorithm 
 */ 
public class NSAlgorithmFactory {
	
	public static NSAlgorithm getSecretAlgorithm(String algorithm, byte[] iv) {
		NSAlgorithm alg = new NSAlgorithm();
		alg.setAlgorithm(algorithm);
		alg.setIv(iv);
		return alg;
	}
	 
	public static NSAlgorithm getEncryptAlgorithm(String algorithm, String SM2CipherFormat) {
		NSAlgorithm alg = new NSAlgorithm();
		alg.setAlgorithm(algorithm); 
		alg.setSM2CipherFormat(SM2CipherFormat);
		return alg;
	}
	
	public static NSAlgorithm getSignatureAlgorithm(String digestAlg, byte[] uid, String SM2SignFormat) {
		NSAlgorithm alg = new NSAlgorithm();
		alg.setDigestAlg(digestAlg); 
		alg.setUid(uid);
		alg.setSM2SignFormat(SM2SignFormat);
		return alg;
	}
}
