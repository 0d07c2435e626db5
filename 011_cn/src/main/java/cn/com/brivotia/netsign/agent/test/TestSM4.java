/*
 * Checks SM4 in ECB mode with a random 16-byte key. It encrypts "12345678" two ways and logs both
 * ciphertexts: streaming through `SM4ECB` (`init`, `update`, `doFinal`) and one-shot through
 * `SM4.sm4_ecb_encrypt`. It then decrypts the one-shot result with a streaming `SM4ECB` and logs
 * the text, which shows whether the two routes agree.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.encryption.SM4;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

public class TestSM4 {

	
	public static void main(String[] args) throws Exception{
		ConsoleLogger.isDebug = true;
		testSM4ECB();
	
	}

	private static void testSM4ECB() throws Exception {
		SecureRandom sr = new SecureRandom();
		// SM4 uses a 128-bit key, hence 16 bytes.
		byte[] key = new byte[16];
		
		sr.nextBytes(key);
		
		ConsoleLogger.logBinary("key", key);
		
		byte[] plain = "12345678".getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SM4ECB ecb = new SM4ECB(SM4ECB.ENC_MOD);
		ecb.init(key);
		// The outputs of `update` and `doFinal` are written in call order, so the buffer holds the
		// whole ciphertext.
		out.write(ecb.update(plain));
		out.write(ecb.doFinal());
		byte[] cipher = out.toByteArray();
		ConsoleLogger.logBinary("cipher1", cipher);
		// `cipher` is overwritten here, so the decryption below works on the one-shot output.
		cipher = SM4.sm4_ecb_encrypt(plain, key);
		ConsoleLogger.logBinary("cipher2", cipher);
		
		out = new ByteArrayOutputStream();
		ecb = new SM4ECB(SM4ECB.DEC_MOD);
		
		ecb.init(key);
		
		out.write(ecb.update(cipher));
		out.write(ecb.doFinal());
		plain = out.toByteArray();
		
		
		ConsoleLogger.logString(new String(plain));
	}

	
	
}
