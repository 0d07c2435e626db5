/*
 * Wraps generated symmetric keys in an asymmetric envelope and uses them to encrypt and decrypt
 * bill streams and byte arrays. A key is laid out as "[orgInfo|]code|key", with the key either raw
 * or as upper-case hex, and encrypted for a certificate through the shared EncryptionAgentImpl.
 * Each reader decrypts the envelope, finds the code between the separators with
 * parseAlgFromEnvKey, maps the code to an algorithm and cuts the key off the end.
 * transferEncryptedKey re-wraps an envelope for another certificate and can rewrite its orgInfo.
 * Callers must pass the same hex flag that was used when the key was generated.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.KeyUtils;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * think about the serial of crypto:<br>
 * 1. generate symmetry key. <br>
 * 2. asymm-encrypt the key.
 */
public class SZHBAgentImpl extends AgentBasic{
	/**
	 * Mode and padding passed with every asymmetric call, so envelopes written by generateKey use
	 * the same scheme as the methods that read them.
	 */
	private static final String RSA_DF_PADDING = "/ECB/PKCS1Padding";
	/**
	 * Set once by the constructor and used for every envelope encryption and decryption.
	 */
	private EncryptionAgentImpl encryptionAgent;
	
	public SZHBAgentImpl(CommunitorManager cm, EncryptionAgentImpl encryptionAgent) {
		super(cm);
		this.encryptionAgent = encryptionAgent;
	}

	/**
	 * transfer an envelop encrypted key to encCertId.
	 */
	public byte[] transferEncryptedKey(byte[] keyCrypto, String decCertId,  String encCertId, String orgInfo) throws NetSignAgentException {
		paramEmpty(keyCrypto, "keyCrypto");
		
		// The decrypted envelope keeps its code and key bytes unchanged; only its orgInfo part may
		// be rewritten below.
		byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, decCertId);
		// parse symmKey
		int[] index = parseAlgFromEnvKey(symmKey);
		// A null result means no separator closes the algorithm code, so the bytes do not have the
		// envelope layout.
		if (index == null) throw new NetSignAgentException(-100352, "invalid key format");
		int start = index[0];
		
		// set orgInfo
		if (!isEmpty(orgInfo)) {
			// An empty orgInfo leaves the envelope as decrypted, including any orgInfo already in
			// it.
			symmKey = transferOrgInfo(symmKey, start, orgInfo);
		}
		// encrypt with the encCertId
		return encryptionAgent.asymmEncrypt(symmKey, RSA_DF_PADDING, encCertId);
		
	}

	/**
	 * returns only the encrypted key of generateKey().
	 */
	public byte[] generateEncryptedKey(String keyType, String certId, String orgInfo, boolean hex) throws NetSignAgentException {
		return generateKey(keyType, certId, orgInfo, hex)[1];
	}
	
	/**
	 * index 0 is the key, while index 1 is the encrypted key.
	 */
	public byte[][] generateKey(String keyType, String certId, String orgInfo, boolean hex) throws NetSignAgentException {
		paramEmpty(keyType, "keyType");
		
		byte[] key;
		try {
			// An unknown keyType is reported as -1050, with the type named in the message.
			key = KeyUtils.generateKey(keyType);
		} catch (NoSuchAlgorithmException e) {
			throw new NetSignAgentException(-1050, new StringBuffer().append("NoSuchAlgorithm:").append(keyType).toString());
		}

		// format is [orgInfo|]code|key
		final String SEP = "|";
		
		// Builds the text prefix; readers locate the code by the "|" bytes around it.
		StringBuffer buf = new StringBuffer();
		if (!isEmpty(orgInfo)) {
			buf.append(orgInfo).append(SEP);
		}
			
			
		// algoCode
		buf.append(KeyUtils.transferWLAlg2Code(keyType)).append(SEP);
		byte[] envKey, prefix;
		// With hex, the whole envelope is text, so 16 key bytes become 32 hex characters after
		// "code|". Otherwise the raw key bytes follow the text prefix unchanged.
		if (hex) {
			// hex key
			buf.append(Utils.toUpperCaseHex(key));
			// getBytes() encodes with the platform default charset.
			envKey = buf.toString().getBytes();
		} else {
			// binary key
			prefix = buf.toString().getBytes();
			// For example, the prefix "ORG|AB|" is 7 bytes, so a 16-byte key fills offsets 7 to 22
			// of a 23-byte envelope.
			int pLen = prefix.length;
			int kLen = key.length;
			envKey = new byte[pLen + kLen];
			System.arraycopy(prefix, 0, envKey, 0, pLen);
			System.arraycopy(key, 0, envKey, pLen, kLen);
		}
		
		// the envKey is the original format , like "info|code|key"
		return new byte[][]{key, encryptionAgent.asymmEncrypt(envKey, RSA_DF_PADDING, certId)};
	}
	
	/**
	 * Unwraps keyCrypto with certId and streams inPlain through the envelope's algorithm into
	 * outCrypto, using the caller's modePadding and iv.
	 */
	public void billFileEncrypt(InputStream inPlain, OutputStream outCrypto,
			byte[] keyCrypto, String modePadding, byte[] iv, String certId, boolean hex)
				throws NetSignAgentException {
		paramEmpty(inPlain, "plainFile");
		paramEmpty(outCrypto, "cryptoFile");
		paramEmpty(keyCrypto, "keyCrypto");
		
		byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);
		
		// For "ORG|AB|key", index is {4, 6}: the code spans pos - start = 2 bytes, and the key
		// starts at offset 7.
		int[] index = parseAlgFromEnvKey(symmKey);
		if (index == null) throw new NetSignAgentException(-100352, "invalid key format");
		int start = index[0];
		int pos   = index[1];
		// extract algCode
		String alg = copyAlgCode(symmKey, pos - start, start);
		// copyAlgCode maps the code with KeyUtils.wlCode2Alg, whereas SZHBDecrypt uses code2Alg.
		byte[] key  = extractKey(symmKey, pos);
		
		// hex must match the flag used at generation, or the wrong bytes are used as the key.
		if (hex) {
			key = Utils.hexString2ByteArray(new String(key));
		}
		
		try {
			NetSignAgentUtil.symmCipher(inPlain, outCrypto, key, iv, alg, modePadding, Cipher.ENCRYPT_MODE);
		} catch (NoSuchAlgorithmException e) {
			// Algorithm errors map to -100112, and any other cipher or stream failure maps to
			// -100116.
			throw new NetSignAgentException(-100112, e.getMessage());
		} catch (Exception e) {
			throw new NetSignAgentException(-100116, e.getMessage());
		}
		
	}
	
	/**
	 * Mirrors billFileEncrypt with the same unwrapping, but runs the cipher in decrypt mode.
	 */
	public void billFileDecrypt(InputStream inCrypto, OutputStream outPlain,
			byte[] keyCrypto, String modePadding, byte[] iv, String certId, boolean hex)
				throws NetSignAgentException {
		paramEmpty(inCrypto, "cryptoFile");
		paramEmpty(outPlain, "decryptFile");
		paramEmpty(modePadding, "modePadding");
		
		byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);
		
		int[] index = parseAlgFromEnvKey(symmKey);
		if (index == null) throw new NetSignAgentException(-100352, "invalid key format");
		int start = index[0];
		int pos   = index[1];
		// extract algCode
		String alg = copyAlgCode(symmKey, pos - start, start);
		byte[] key  = extractKey(symmKey, pos);
		
		if (hex) {
			key = Utils.hex2byte(new String(key));
		}
		
		try {
			NetSignAgentUtil.symmCipher(inCrypto, outPlain, key, iv, alg, modePadding, Cipher.DECRYPT_MODE);
		} catch (NoSuchAlgorithmException e) {
			throw new NetSignAgentException(-100112, e.getMessage());
		} catch (Exception e) {
			// Non-algorithm failures use -100110 on the decrypt side.
			throw new NetSignAgentException(-100110, e.getMessage());
		}
	}

	// splits "keyType/mode/padding" into keyType and "/mode/padding"
	private static String[] parseKey(String alg) {
		// "AES/CBC/PKCS5Padding" gives {"AES", "/CBC/PKCS5Padding"}. Without a slash, i is the
		// length, so the second part is empty.
		int i = alg.indexOf("/");
		if (i < 0) i = alg.length();
		String keyType = alg.substring(0,i);
		String modePadding = alg.substring(i);
		return new String[]{keyType, modePadding};
	}
	
	/**
	 * encrypt using the algorithm-certId.
	 * crypto[0] is the generated encrypted key,
	 * crypto[i + 1] is the cipher of plain[i].
	 */
	public byte[][] SZHBEncrypt(byte[][] plain, String certId, String alg, byte[] iv, 
			 String orgInfo, boolean hex) throws NetSignAgentException {
		paramEmpty(plain, "plain");
		paramEmpty(alg, "alg");
		// keyType and modePadding drive the cipher, while the full alg string is what generateKey
		// receives.
		String[] tmp = parseKey(alg);
		String keyType = tmp[0];
		String modePadding = tmp[1];
		
		byte[][] keys = generateKey(alg, certId, orgInfo, hex);
		final int length = plain.length;
		// One slot more than plain, so that index 0 can hold the encrypted key.
		byte[][] crypto = new byte[length + 1][];
		crypto[0] = keys[1];
		try {
			
			for (int i = 0; i < length; i++) {
				InputStream is = null;
				OutputStream os = null;
				try {
					is = new ByteArrayInputStream(plain[i]);
					os = new ByteArrayOutputStream();
					
					// A non-ECB alg with no iv gets 16 zero bytes. The assignment persists, so
					// later items reuse it, and SZHBDecrypt applies the same default so both sides
					// match.
					if ( alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv) ) {
						iv = new byte[16];
					}
					// Every element is encrypted with the same key and iv.
					NetSignAgentUtil.symmCipher(is, os, keys[0], iv, keyType, modePadding, Cipher.ENCRYPT_MODE);
					crypto[i+1] = ((ByteArrayOutputStream)os).toByteArray();
				} finally {
					// Streams are closed for each item; an IOException from close, like cipher
					// errors, reaches the catch blocks below.
					if (is != null) is.close();
					if (os != null) os.close();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new NetSignAgentException(-100112, e.getMessage());
		} catch (Exception e) {
			throw new NetSignAgentException(-100116, e.getMessage());
		}
		
		return crypto;
	}
	
	/**
	 * reverses SZHBEncrypt().<br>
	 * keyCrypto is the encrypted key, crypto holds the ciphers.
	 */
	public byte[][] SZHBDecrypt(byte[] keyCrypto, byte[][] crypto, 
			String certId, byte[] iv, 
			boolean hex) throws NetSignAgentException {
		paramEmpty(keyCrypto, "keyCrypto");
		paramEmpty(crypto, "crypto");
		
		// Unlike in the bill methods, the mode and padding come from the envelope's code, not from
		// the caller.
		byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);
		
		// parse symmKey
		int[] index = parseAlgFromEnvKey(symmKey);
		if (index == null) throw new NetSignAgentException(-100352, "invalid key format");
		int start = index[0];
		int pos   = index[1];
		// extract algCode
		String alg = parseAlgCode(symmKey, pos - start, start);

		// If the code maps to a bare key type, modePadding is empty.
		String[] tmp = parseKey(alg);
		String keyType = tmp[0];
		String modePadding = tmp[1];
		
		byte[] key  = extractKey(symmKey, pos);
		
		if (hex) {
			key = Utils.hex2byte(new String(key));
		}
		
		final int length = crypto.length;
		// crypto holds only ciphers, so the output has the same length as the input. To reverse
		// SZHBEncrypt, pass its elements from index 1 on, and its element 0 as keyCrypto.
		byte[][] plain = new byte[length][];
		try {
			InputStream is = null;
			OutputStream os = null;
			for (int i = 0; i < length; i++) {
				try {
					is = new ByteArrayInputStream(crypto[i]);
					os = new ByteArrayOutputStream();
					
					// Same zero-iv default as SZHBEncrypt, tested against the algorithm read from
					// the envelope.
					if ( alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv) ) {
						iv = new byte[16];
					}
					NetSignAgentUtil.symmCipher(is, os, key, iv, keyType, modePadding, Cipher.DECRYPT_MODE);
					plain[i] = ((ByteArrayOutputStream)os).toByteArray();
				} finally {
					if (is != null) is.close();
					if (os != null) os.close();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new NetSignAgentException(-100112, e.getMessage());
		} catch (Exception e) {
			throw new NetSignAgentException(-100110, e.getMessage());
		}
		
		return plain;
	}
	
	  /*********************  private methods  *****************************/
	  
	  // the key is everything after the separator at pos
	  private static byte[] extractKey(byte[] symmKey, int pos) {
		// A 10-byte envelope with pos 6 yields a 3-byte key starting at index 7; a pos on the last
		// byte yields an empty key.
		int keySize = symmKey.length - pos - 1;
		byte[] key = new byte[keySize];
		System.arraycopy(symmKey, pos + 1, key, 0, keySize);
		return key;
	}
	  
	 /**
	  * parse the index of "|".
	  * @param envKey
	  * @return 0 start index of the algorithm code.
	  *         1 index of the "|" after the algorithm code.
	  */
	 private static int[] parseAlgFromEnvKey(byte[] envKey) {
		 final byte split = "|".getBytes()[0];
		 int start = 0;
		 for (int i = 0, s = envKey.length; i < s; i++) {
			 byte b = envKey[i];
			 if (b == split) {
				 // A first separator at index 0 to 2 is read as ending the code, giving {0, i}. So
				 // an envelope without orgInfo is recognized only when its code is at most two
				 // bytes, and orgInfo must be longer than two bytes.
				 if (i <= 2) return new int[]{0, i}; // no env info
				 
				 // With orgInfo present, the first separator sets start and the second ends the
				 // code, so "ORG|AB|" gives {4, 6}. Any separators inside a binary key are never
				 // examined.
				 if (start != 0) {
					 return new int[]{start, i};
				 } else {
					 start = i + 1;
				 }
			 }
		 }
		 // no separator after the algorithm code
		 return null;
	}
	 
	 // return the algorithm code of envKey
	 private static String copyAlgCode(byte[] envKey, int len, int start) {
		 byte[] code = new byte[len];
		 System.arraycopy(envKey, start, code, 0, len);
		 return KeyUtils.wlCode2Alg(code);
	 }
	 
	 /**
	  * Slices the code the same way as copyAlgCode, but maps it with KeyUtils.code2Alg;
	  * SZHBDecrypt splits the result into key type and mode/padding.
	  */
	 private static String parseAlgCode(byte[] envKey, int len, int start) {
		 byte[] code = new byte[len];
		 System.arraycopy(envKey, start, code, 0, len);
		 return KeyUtils.code2Alg(code);
	 }
	 
	 /**
	  * puts orgInfo in front of the algorithm code, replacing any present one.
	  */
	 private byte[] transferOrgInfo(byte[] symmKey, int start, String orgInfo) {
		 // start is 0 only when the envelope has no orgInfo.
		 if (start != 0) {
			 // replace the orgInfo before start
			 byte[] orgInfoByte = orgInfo.getBytes();
			 // Keeps everything from the "|" before the code. For "ORG|AB|K" with start 4 and
			 // orgInfo "XYZW", the new length is 8 - 3 + 4 = 9, giving "XYZW|AB|K".
			 int len = symmKey.length - (start - 1) + orgInfoByte.length;
			 byte[] symmKeyTmp = new byte[len];
			 System.arraycopy(orgInfoByte, 0, symmKeyTmp, 0, orgInfoByte.length);
			 System.arraycopy(symmKey, start - 1, symmKeyTmp, orgInfoByte.length, symmKey.length -(start - 1));
			 return symmKeyTmp;
		 } else {
			 // prepend orgInfo
			 byte[] orgInfoByte = new StringBuffer().append(orgInfo).append("|").toString().getBytes();
			 // Prepending "XYZW|" to "AB|K" gives "XYZW|AB|K".
			 int len = symmKey.length + orgInfoByte.length;
			 byte[] symmKeyTmp = new byte[len];
			 System.arraycopy(orgInfoByte, 0, symmKeyTmp, 0, orgInfoByte.length);
			 System.arraycopy(symmKey, 0, symmKeyTmp, orgInfoByte.length, symmKey.length);
			 return symmKeyTmp;
		 }
	 }
}
