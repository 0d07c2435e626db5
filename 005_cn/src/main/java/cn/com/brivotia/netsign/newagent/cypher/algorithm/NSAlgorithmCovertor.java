/*
 * Converts NSAlgorithm objects to and from JsonObject form, using the six key names below in both
 * directions so that a written object reads back with the same fields. String fields go in as JSON
 * strings, while the iv and uid byte arrays travel as Base64 text. Both directions skip any value
 * the NSToolUtil empty checks reject. As a result, an unset field never appears as a JSON key, and
 * a missing key leaves the field unset.
 */
package cn.com.brivotia.netsign.newagent.cypher.algorithm;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.newagent.cypher.utils.NSToolUtil;

/**
 * NSAlgorithmCovertor.java for JSON covert NSAlgorithm 
 */ 
public class NSAlgorithmCovertor {

	/**
	 * Writing and reading share these key names; changing one makes JSON written under the old
	 * name read back with that field unset.
	 */
	private static final String ALGORITHM_AlGORITHM = "algorithm";
	private static final String ALGORITHM_DIGESTALG = "digestAlg";
	private static final String ALGORITHM_SM2CIPHER_FORMAT = "SM2CipherFormat";
	private static final String ALGORITHM_SM2SIGN_FORMAT = "SM2SignFormat";
	private static final String ALGORITHM_IV = "iv";
	private static final String ALGORITHM_UID = "uid";
	
	/**
	 * Returns null for null input. Example: an algorithm with only iv {1,2,3} set yields
	 * {"iv":"AQID"}, because every other field is empty and skipped.
	 */
	public static JsonObject algorithmToJsonObject(NSAlgorithm alg) {
		if (alg != null) {
			JsonObject jo = new JsonObject();
			if (!NSToolUtil.emptyString(alg.getAlgorithm()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_AlGORITHM, alg.getAlgorithm()); 
			if (!NSToolUtil.emptyString(alg.getDigestAlg()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_DIGESTALG, alg.getDigestAlg());
			if (!NSToolUtil.emptyString(alg.getSM2CipherFormat()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_SM2CIPHER_FORMAT, alg.getSM2CipherFormat()); 
			if (!NSToolUtil.emptyString(alg.getSM2SignFormat()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_SM2SIGN_FORMAT, alg.getSM2SignFormat());
			// Byte arrays cannot be stored as JSON strings directly, so they are Base64-encoded
			// here and decoded by jsonObjectToAlgorithm.
			if (!NSToolUtil.emptyByteArray(alg.getIv()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_IV, Base64.encode(alg.getIv())); 
			if (!NSToolUtil.emptyByteArray(alg.getUid()))
				NSToolUtil.putStringToJsonObject(jo, ALGORITHM_UID, Base64.encode(alg.getUid()));  
			return jo;
		}
		return null;
	}
	
	/**
	 * Reverses algorithmToJsonObject and returns null for null input. Otherwise it builds a new
	 * NSAlgorithm that sets only the keys with non-empty values, with iv and uid Base64-decoded;
	 * {"iv":"AQID"} gives iv {1,2,3} and leaves everything else unset.
	 */
	public static NSAlgorithm jsonObjectToAlgorithm(JsonObject jo) {
		if (jo != null) {
			NSAlgorithm alg = new NSAlgorithm();
			String algorithm = NSToolUtil.getStringValueByKey(jo, ALGORITHM_AlGORITHM);
			if (!NSToolUtil.emptyString(algorithm)) 
				alg.setAlgorithm(algorithm);
			String digestAlg = NSToolUtil.getStringValueByKey(jo, ALGORITHM_DIGESTALG); 
			if (!NSToolUtil.emptyString(digestAlg)) 
				alg.setDigestAlg(digestAlg);
			String SM2CipherFormat = NSToolUtil.getStringValueByKey(jo, ALGORITHM_SM2CIPHER_FORMAT); 
			if (!NSToolUtil.emptyString(SM2CipherFormat)) 
				alg.setSM2CipherFormat(SM2CipherFormat);
			String SM2SignFormat = NSToolUtil.getStringValueByKey(jo, ALGORITHM_SM2SIGN_FORMAT); 
			if (!NSToolUtil.emptyString(SM2SignFormat)) 
				alg.setSM2SignFormat(SM2SignFormat);
			String iv = NSToolUtil.getStringValueByKey(jo, ALGORITHM_IV); 
			if (!NSToolUtil.emptyString(iv)) 
				alg.setIv(Base64.decode(iv)); 
			String uid = NSToolUtil.getStringValueByKey(jo, ALGORITHM_UID); 
			if (!NSToolUtil.emptyString(uid)) 
				alg.setUid(Base64.decode(uid));  
			return alg;
		}
		return null;
	}
}
