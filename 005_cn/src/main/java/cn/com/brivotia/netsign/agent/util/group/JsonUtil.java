/*
 * Decides whether a string holds a JSON object by checking for outer braces and then fully parsing
 * it. A separate demo generates a random key and passes it, with a fixed IV, to
 * NetSignAgentUtil.symmCipher to encrypt three bytes into memory.
 */
package cn.com.brivotia.netsign.agent.util.group;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class JsonUtil {


	public static boolean isJson(String data) {
		if (data == null || data.length() == 0) {
			return false;
		} else {
			String trim = data.trim();
			// Only the ends of the trimmed text are tested, so "{x}" passes here and fails only if
			// the parser returns null. The untrimmed text is the one parsed.
			if (trim.length() > 0 && '{' == trim.charAt(0) && '}' == trim.charAt(trim.length() - 1)) {
				JsonParser jp = new JsonParser(null);
				JsonObject res = jp.parse(data.toCharArray());
				if (res == null) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}



	public static void main(String[] args) throws Exception {
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			String alg = "RC4";
			String mod = "/CBC/PKCS7Padding";
			byte[] iv = "1234567887654321".getBytes();
			System.out.println(iv.length);
			is = new ByteArrayInputStream("123".getBytes());
			os = new ByteArrayOutputStream();
			byte[] key = genKey(alg);
				System.out.println(key.length);
				NetSignAgentUtil.symmCipher(is, os, key, iv, alg, mod, Cipher.ENCRYPT_MODE);
			
		} finally {
			// This runs even if key generation or the cipher call throws.
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	private static byte[] genKey(String alg) throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance(alg);
		SecureRandom secureRandom = new SecureRandom();
		// Key size is the provider's default for the algorithm, because init receives only a
		// SecureRandom.
		keyGenerator.init(secureRandom);
		Key key = keyGenerator.generateKey();
		return key.getEncoded();
	}
}
