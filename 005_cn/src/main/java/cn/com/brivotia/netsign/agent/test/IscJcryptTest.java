/*
 * Drives one IscJcrypt instance through signing, verifying, digest and envelope scenarios,
 * printing each integer result code and the string result. Every scenario calls an operation,
 * reads its output with getStrResult, and often passes that output straight into the matching
 * verify or unenvelop call. The api field is shared by all scenarios, so the result must be read
 * right after the call that produced it. Device setup in load must come before any scenario, and
 * close comes last. Two static helpers copy a file into a byte array and a byte array into a file.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.isc.authclt.IscJcrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IscJcryptTest {
	/**
	 * Base64 certificate text, passed as the certificate argument to verify, verifySign,
	 * envelopData and unenvelopData.
	 */
	String cert = "MIICNDCCAdigAwIBAgIGAJWY34BgMAwGCCqBHM9VAYN1BQAwRTELMAkGA1UEBhMCY24xIzAhBgNVBAoMGklORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEMREwDwYDVQQDDAhhcHBTTTJJRDAeFw0xOTA3MjkwNjI5NTJaFw0yNjA0MjAwMjQ3MTZaMDUxCzAJBgNVBAYTAmNuMRAwDgYDVQQKDAdJTkZPU0VDMRQwEgYDVQQDDAtzbTJfbmV0c2lnbjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABPEAuWT4DXaX5pCzuxlXPRCmIqkKgTdS/okFhC2WVyW4gADg5YOlGl9LY/YMCf1lEiG+BkY6nmSs4NfkgHaBM3qjgcEwgb4wHwYDVR0jBBgwFoAUhrb8j8F/HkSrUmaGDgqfIaRPZ1MwCQYDVR0TBAIwADBkBgNVHR8EXTBbMFmgV6BVpFMwUTEPMA0GA1UEAwwGY3JsMTMzMQwwCgYDVQQLDANjcmwxIzAhBgNVBAoMGklORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEMQswCQYDVQQGEwJjbjALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFILWh5vgjfpBoBciVmdSzBfzUHMyMAwGCCqBHM9VAYN1BQADSAAwRQIgFcGKCoX+PrRIWZK0rdBQeI30RRoaKk2mDiqE3eYxHKcCIQC6Jet+7OgNCd6l2ncY8eIQJcLRJz+fT+/z3I7JYdBl4w==";
	String dn = "O=infosec,CN=sm2_rev";
	private IscJcrypt api = new IscJcrypt();

	/**
	 * Runs a single scenario between load and close; to try another scenario, call it in the same
	 * place so the device is already open.
	 */
	public static void main(String[] args) throws Exception {
		IscJcryptTest test = new IscJcryptTest();
		test.load();
		test.testAttachedSignWithTime();

		test.close();
	}

	/**
	 * Hashes "hoary" four times, varying the length argument and dwFlags between calls.
	 */
	private void stDigest() {
		String plain = "hoary";

		int dwFlags = 0;
		// The result is cleared before each call so the value printed comes from this call, not an
		// earlier one.
		api.setStrResult(null);
		int code = api.digestData(plain);
		String result = api.getStrResult();
		System.out.println("code = " + code + ", len = " + result.length());
		print(result);

		api.setStrResult(null);
		code = 0;
		dwFlags = 0;
		dwFlags |= 0x410000;
		code = api.digestData(plain, 0, "SHA1", dwFlags);
		result = api.getStrResult();
		System.out.println("sha1/hex: code = " + code + ", len = "
				+ result.length());
		print(result);

		api.setStrResult(null);
		code = 0;
		dwFlags = 0;
		dwFlags |= 0x100000;
		code = api.digestData(plain, plain.length(), "SM3", dwFlags);
		result = api.getStrResult();
		System.out.println("sm3/base64:code = " + code + ", len = "
				+ result.length());
		print(result);

		api.setStrResult(null);
		code = 0;
		dwFlags = 0;
		dwFlags |= 0x400000;
		// For the five-character "hoary", plain.length() / 3 is 1 by integer division.
		code = api.digestData(plain, plain.length() / 3, "SM3", dwFlags);
		result = api.getStrResult();
		// A null result is replaced with "" so that length() does not throw.
		result = result == null ? "" : result;
		System.out.println("sm3/base64:code = " + code + ", len = "
				+ result.length());
		print(result);
	}

	/**
	 * Signs "hoary" and checks the signature twice: once with an empty certificate and extra flag
	 * bits, once with the cert field and zero flags.
	 */
	private void stRawSign() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		String digestAlg = "SM3";
		int dwFlags = 0;
		int code = -1;
		code = api.sign(plain, 0, signAlg, dwFlags);
		System.out.println("sign code = " + code);
		print("" + api.getStrResult());

		// The flags are OR-ed in after the sign call, so they reach only the first verify. They
		// are reset to 0 before the second verify.
		dwFlags |= 0x50000000;
		String hexCrypto = api.getStrResult();
		code = api.verify(hexCrypto, plain, 0, "", dwFlags, signAlg);
		System.out.println("verify:" + code);
		dwFlags = 0;
		code = api.verify(hexCrypto, plain, 0, cert, dwFlags, signAlg);
		print("verify with cert:" + code);
	}

	/**
	 * Envelopes "hoary" for the cert field, saves the hex result as bytes on disk, then unenvelops
	 * it with the same certificate.
	 */
	private void testSignEnvelop() throws Exception {
		String data = "hoary";
		int code = -1;
		int dwFlags = 0;
		// The three ORs give dwFlags = 0x20100002.
		dwFlags |= 2;
		dwFlags |= 0x20000000;
		dwFlags |= 0x100000;
		code = api.envelopData(cert, data, data.length(),
				"SM4", "SHA1withRSA", dwFlags);
		String crypto = api.getStrResult();
		System.out.println("code SignEnvelop = " + code);
		System.out.println("SignEnvelop result:" + crypto);
		// The result is decoded from hex to bytes before it is written. This assumes envelopData
		// produced hex text.
		byteToFile(Utils.hexString2ByteArray(crypto), "C:\\Users\\tester\\Desktop\\p72.p7b");
		code = api.unenvelopData(crypto,cert);
		print("code unenvelopData = " + code);

	}

	/**
	 * Envelopes "hoaryaa" with the two-argument overloads, then unenvelops the same result without
	 * a certificate.
	 */
	private void testEnvelop() throws Exception {
		String strData = "hoaryaa";
		int code = -1;
		code = api.envelopData(cert, strData);
		String crypto = api.getStrResult();
		System.out.println("code envelopData = " + code);
		System.out.println("envelopData result:" + crypto);

		code = api.unenvelopData(crypto);
		print("code unenvelopData = " + code);

	}

	/**
	 * Signs with a time string and flags 0, then verifies the result against the cert field.
	 */
	private void testRawSign() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";

		
		// A length of 0 is passed here, as in most calls in this class, while plain carries the
		// data.
		code = api.signData(plain, 0, signAlg, time, dwFlags);
		String crypto = api.getStrResult();
		System.out.println("code signData = " + code);
		System.out.println("raw sign result:" + crypto);

		code = api.verifySign(crypto, plain, 0, cert);
		print("code verifySign = " + code);
	}

	/**
	 * Despite its name, passes null as the time, with flags 2 | 8 = 10.
	 */
	private void testDetachedWithTime() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";
		String dn = "O=infosec,CN=sm2_rev";

		dwFlags |= 2;
		dwFlags |= 8;

		code = api.signData(plain, 0, signAlg, null, dwFlags);
		String crypto = api.getStrResult();
		System.out.println("code signData = " + code);
		System.out.println("detached sign result:" + crypto);

		// Verifies with an empty certificate string instead of the cert field.
		code = api.verifySign(crypto, plain, 0, "");
		print("code detached verifySign = " + code);
	}

	private void testDetached() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";
		String dn = "O=infosec,CN=sm2_rev";

		dwFlags |= 2;
		code = api.signData(plain, 0, signAlg, time, dwFlags);
		String crypto = api.getStrResult();
		System.out.println("code signData = " + code);
		System.out.println("detached sign result:" + crypto);

		code = api.verifySign(crypto, plain, 0, cert);
		print("code detached verifySign = " + code);
	}

	/**
	 * Flags are 1. Verification passes null as the plain text, so the signature result alone is
	 * checked.
	 */
	private void testAttached() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";
		String dn = "O=infosec,CN=sm2_rev";

		dwFlags = 0;
		dwFlags |= 1;
		code = api.signData(plain, 0, signAlg, time, dwFlags);
		System.out.println("code signData = " + code);
		String crypto = api.getStrResult();
		print("attached sign result:" + crypto);

		// The plain text is omitted here; in the detached cases the original text is passed.
		code = api.verifySign(crypto, null, 0, cert);
		System.out.println("code attached verifySign = " + code);
	}

	/**
	 * Flags are 1 | 8 = 9, a time string is supplied, and verification passes "" as the plain
	 * text.
	 */
	private void testAttachedSignWithTime() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";
		String dn = "O=infosec,CN=sm2_rev";

		dwFlags = 0;
		dwFlags |= 1;
		dwFlags |= 8;
		code = api.signData(plain, 0, signAlg, time, dwFlags);
		System.out.println("code signData = " + code);
		String crypto = api.getStrResult();
		print("attached sign with time result:" + crypto);

		code = api.verifySign(crypto, "", 0, cert);
		System.out.println("code attached with time verifySign = " + code);
	}

	/**
	 * Flags are 2 | 8 = 10. Verification passes the plain text and a null certificate.
	 */
	private void testDetachedSignWithTime() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		String time = "20190222 15:12:00";
		String dn = "O=infosec,CN=sm2_rev";

		dwFlags = 0;
		dwFlags |= 2;
		dwFlags |= 8;
		code = api.signData(plain, 0, signAlg, time, dwFlags);
		System.out.println("code signData = " + code);
		String crypto = api.getStrResult();
		print("detached sign with time result:" + crypto);

		code = api.verifySign(crypto, plain, 0, null);
		System.out.println("code detached with time verifySign = " + code);
	}

	/**
	 * Repeats the sign and verify steps of stRawSign, then hashes with SM3 and signs the digest
	 * string itself with an extra 0x10 bit.
	 */
	private void testrawAndHashSgin() {
		String plain = "hoary";
		String signAlg = "SM3withSM2";
		int dwFlags = 0;
		int code = -1;
		code = api.sign(plain, 0, signAlg, dwFlags);
		System.out.println("sign code = " + code);
		print("" + api.getStrResult());

		dwFlags |= 0x50000000;
		String hexCrypto = api.getStrResult();
		code = api.verify(hexCrypto, plain, 0, "", dwFlags, signAlg);
		System.out.println("verify:" + code);
		dwFlags = 0;
		code = api.verify(hexCrypto, plain, 0, cert, dwFlags, signAlg);
		print("verify with cert:" + code);

		// test digest sign
		dwFlags = 0;
		code = api.digestData(plain, 0, "SM3", dwFlags);
		String digest = api.getStrResult();
		System.out.println("摘要：" + digest);

		dwFlags |= 0x10;
		// The length passed is half the digest string's length, which matches its byte count if
		// the digest is hex text.
		code = api.sign(digest, digest.length() / 2, signAlg, dwFlags);
		System.out.println("sign code = " + code);
		print("" + api.getStrResult());

		// This OR keeps the 0x10 bit set for the verify, so dwFlags becomes 0x50000010.
		dwFlags |= 0x50000000;
		hexCrypto = api.getStrResult();
		code = api.verify(hexCrypto, digest, digest.length() / 2, "", dwFlags,
				signAlg);
		System.out.println("verify digest:" + code);
	}

	/**
	 * Hashes "infosec" with the default overload, with two flag variants, and finally as hex
	 * input.
	 */
	private void testDigest() {
		String plain = "infosec";
		String digestAlg = "SM3";
		int code = api.digestData(plain);
		System.out.println("digestData code = " + code);
		print(api.getStrResult());
		int dwFlags = 0;

		dwFlags |= 0x400000;
		code = api.digestData(plain, 0, digestAlg, dwFlags);
		System.out.println("Base64 digestData code = " + code);
		print(api.getStrResult());

		dwFlags = 0;
		dwFlags |= 0x100000;
		code = api.digestData(plain, 0, digestAlg, dwFlags);
		System.out.println("Hex digestData code = " + code);
		print(api.getStrResult());

		dwFlags = 0;
		// The text is converted to hex, so plain.length() / 2 gives the 7 bytes of "infosec" from
		// 14 hex characters.
		plain = Utils.toHexString(plain.getBytes());
		code = api.digestData(plain, plain.length() / 2, digestAlg, dwFlags);
		System.out.println("hex digestData code = " + code);
		print(api.getStrResult());
	}

	/**
	 * Loads provider properties from a fixed directory, then opens the device with the same
	 * provider name, a slot, a number and a PIN string.
	 */
	private void load() {
		String path = "E:\\infosecGit\\netsign-agent-java\\netsign-agent\\src\\main\\resources";
		String provide = "authclt";
		api.loadProperties(path, provide);
		api.openDevice("authclt", "slot1", 1540, "123456");
	}

	/**
	 * Releases the device opened in load.
	 */
	private void close() {
		api.closeDevice();
	}

	private static void print(String msg) {
		System.out.println(msg);
		System.out.println("-----------\n");
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; an IOException from opening or reading
	 * reaches the caller.
	 */
	public static byte[] File2byte(String filePath) throws Exception {
		byte[] buffer = null;
		File file = new File(filePath);
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		// Only n bytes are copied each time because the last read may fill the buffer only partly;
		// read returns -1 at end of file.
		while ((n = fis.read(b)) != -1) {
			bos.write(b, 0, n);
		}
		fis.close();
		bos.close();
		buffer = bos.toByteArray();
		return buffer;
	}

	/**
	 * Copies the array to the file in 1024-byte chunks and creates missing parent directories
	 * first; exceptions are caught here and never reach the caller.
	 */
	public static void byteToFile(byte[] contents, String filePath) {
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream output = null;
		try {
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					contents);
			bis = new BufferedInputStream(byteInputStream);
			File file = new File(filePath);
			File path = file.getParentFile();
			// a bare file name has no parent directory to create
			if (path != null && !path.exists()) {
				path.mkdirs();
			}
			fos = new FileOutputStream(file);
			output = new BufferedOutputStream(fos);

			int length;
			byte[] buffer = new byte[1024];
			while ((length = bis.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			// Flushes the buffered stream so its bytes reach the file before the streams are
			// closed in finally.
			output.flush();

		} catch (Exception e) {
		} finally {
			try {
				// bis, fos and output stay null if an earlier step throws, so each is closed
				// only when it was opened.
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (output != null) {
					output.close();
				}

			} catch (IOException e) {
			}
		}
	}
}
