/*
 * Drives the SDFJNI native bindings by hand: main registers InfosecProvider, passes false to the
 * SM2 sign and verify mode setters, calls SDFJNI.init and then runs verifySM2Cert alone. main
 * calls none of the other private test methods. They check SM2 signatures against certificates, a
 * PKCS7 message and files, generate key pairs, round-trip SM1 encryption, pair device-side digest
 * and signing with external-key verification, connect and open sessions, and build an SM3 hash
 * chain in plain Java. The connection, session and access-right tests share the static result
 * field, writing each return code into it.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestSDFJNI {
	/**
	 * Starts at 0 and holds the last return code from a connect, session or access-right test; it
	 * is only printed.
	 */
	static int result = 0;

	public static void main(String[] args) throws Exception {
		// Registered before any test because the certificate factories below look up the provider
		// by the name INFOSEC, and getInstance throws NoSuchProviderException when no provider of
		// that name is installed.
		Security.addProvider(new InfosecProvider());
		SM2.setSM2SignModeHard(false);
		SM2.setSM2VerifyModeHard(false);
		// Runs once, before any test, so that every SDFJNI call below comes after it.
		SDFJNI.init();
		
		// Only this test runs; reaching another one means changing this call.
		verifySM2Cert();
	}
	
	/**
	 * Checks one signature from three files: the signer certificate, the authenticated attributes
	 * and the raw signature, with the same 16-byte ID string used elsewhere.
	 */
	private static void testVerify5() throws Exception{
		FileInputStream in = new FileInputStream("d:/TEMP/rdb/TWCert.cer");
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
		
		SM2PublicKey pubk = new SM2PublicKey(cert.getPublicKey().getEncoded());
		
		in = new FileInputStream("d:/TEMP/rdb/TWAuthAttrs.ber");
		byte[] plain = new byte[in.available()];
		// Only the first byte changes below, so the length and contents stay as they were read.
		in.read(plain);
		// re-tag the attributes as a SET (0x31)
		plain[0] = 0x31;
		
		in = new FileInputStream("d:/TEMP/rdb/TWSig.ber");
		byte[] sig = new byte[in.available()];
		in.read(sig);
		
		// The key goes in as an SM2PublicKey built from the certificate key's X.509 encoding;
		// other tests use the overload that takes encoded bytes.
		boolean rt = SDFJNI.SM2VierifyWithExternalKey(plain, "SM3", sig, pubk, "1234567812345678".getBytes());
		System.out.println(rt);
	}
	
	private static void testVerifyP10() throws Exception{
		String p10 = "MIHlMIGLAgEAMCsxFzAVBgNVBAMMDnNoYW95bl9zbTJ0ZXN0MRAwDgYDVQQKDAdpbmZvc2VjMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEIwxcJX5E94ZgtvYeih1+H624n12N54kp8hcsBtM/iuqgrptYeu1CatqGVEJRmK8vo1w6jOQE5hxqbLzFVgkzSjAMBggqgRzPVQGDdQUAA0cAMEQCICK4TXD4HCgJj8LlceB1KH1F0BTbr7AoSTr6XcVNw3T9AiAyP3hEHxBGb0+8yyNymWqlckXa/FMEM9ClNOqhQBbhgA==";
		// The decoded bytes are discarded, so this exercises only the Base64 decoder.
		Base64.decode(p10);
	}

	public static void testVerify4() throws Exception {
		String p7 = "MIIE/AYJKoZIhvcNAQcCoIIE7TCCBOkCAQExDjAMBggqgRzPVQGDEQUAMIICXQYJKoZIhvcNAQcBoIICTgSCAko8P3htbCB2ZXJzaW9uPSIxLjAiIGVuY29kaW5nPSJ1dGYtOCI/PjxzaWduRGF0YT48cHJlQ2hlY2s+ZmFsc2U8L3ByZUNoZWNrPjx0cmFuVHlwZT48dHJhbk5hbWU+6L2s6LSmOiA8L3RyYW5OYW1lPjx0cmFuQ29kZT5DQjAwMDE8L3RyYW5Db2RlPjx0cmFuU2hvdz50cnVlPC90cmFuU2hvdz48dGltZXN0YW1wPjEzMzU1NDQwMTIyNTY8L3RpbWVzdGFtcD48L3RyYW5UeXBlPjxmaWVsZHM+PGZpZWxkPjxuYW1lPueZu+W9lUlEPC9uYW1lPjx2YWx1ZT50ZXN0MDAxPC92YWx1ZT48c2hvdz5mYWxzZTwvc2hvdz48L2ZpZWxkPjxmaWVsZD48bmFtZT7ml7bpl7TmiLM8L25hbWU+PHZhbHVlPjIwMDcwOTEyMTIzMDE1PC92YWx1ZT48c2hvdz5mYWxzZTwvc2hvdz48L2ZpZWxkPjxmaWVsZD48bmFtZT7lr7nmlrnotKblj7c8L25hbWU+PHZhbHVlPui0puWPt++8mjEyMzQ1Njc4OTU0NDQ0NDQ0PC92YWx1ZT48c2hvdz50cnVlPC9zaG93PjwvZmllbGQ+PGZpZWxkPjxuYW1lPuS6pOaYk+mHkeminTwvbmFtZT48dmFsdWU+6YeR6aKd77yaNTAwMC4wMDwvdmFsdWU+PHNob3c+dHJ1ZTwvc2hvdz48L2ZpZWxkPjwvZmllbGRzPjwvc2lnbkRhdGE+oIIBxTCCAcEwggFmoAMCAQICBgDqJQOJTzAMBggqgRzPVQGDdQUAMDMxCzAJBgNVBAYTAmNuMRMwEQYDVQQKDApiYW5rY29tbWNhMQ8wDQYDVQQDDAZyb290Y2EwHhcNMTQwNDA0MDcyNjIxWhcNMTkwNDA0MDcyNjIxWjBtMQswCQYDVQQGEwJDTjETMBEGA1UECgwKYm9jY29tLmNvbTERMA8GA1UECwwIQkFOS0NPTU0xEjAQBgNVBAsMCUN1c3RvbWVyczEiMCAGA1UEAwwZNjAxMzA3MTAwMDAwMjQxQFsyMDAwMDAwXTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABELfrDJhWlBYttgds63cA7CxSg9qqIgcMJ1qHujFZBq23JFRYS8IicefsJc25sh+JtMjlaMZe6ohmE7srZq7mpOjKjAoMA4GA1UdDwEB/wQEAwIGwDAWBgNVHSUBAf8EDDAKBggrBgEFBQcDAjAMBggqgRzPVQGDdQUAA0cAMEQCIF2zWPBfxGkmFd+07n8lJ5bu1XMlvzAr8+2mGLTsSsp6AiAT1GTrpBcGMeVS7pYzKQQo5oa3ZSta1mECbL+RWj0sujGBqTCBpgIBATA9MDMxCzAJBgNVBAYTAmNuMRMwEQYDVQQKDApiYW5rY29tbWNhMQ8wDQYDVQQDDAZyb290Y2ECBgDqJQOJTzAMBggqgRzPVQGDEQUAMAwGCCqBHM9VAYItBQAERjBEAiBFO3UreVXCDyl8Nw3Jp/aE6dTdFFQXN3dlQb4hCNvxJQIgUVw7p0okC5c+We8FAfRYlQWi5TywXcCYQw/4daYrdYY=";
		// The parser needs the INFOSEC provider registered in main to read the embedded signer
		// certificate.
		PKCS7SignedData p7sd = PKCS7SignedDataParser.parse(Base64.decode(p7), "INFOSEC");
		byte[] plain = p7sd.getContent();
		ConsoleLogger.logBinary("plain text", plain);
		// Shows the signed content as UTF-8 text next to the hex dump so it can be checked by eye.
		ConsoleLogger.logString(new String(plain, "utf-8"));

		byte[] publicKey = p7sd.getSignCert().getPublicKey().getEncoded();

		SM2PublicKey pubk = new SM2PublicKey(publicKey);

		boolean rt = SDFJNI.SM2VierifyWithExternalKey(plain, "SM3", p7sd.getSignature(), pubk, "1234567812345678".getBytes());

		// The same signature is tried with a null ID; rt is reassigned, so only this second result
		// is printed.
		rt = SDFJNI.SM2VierifyWithExternalKey(plain, "SM3", p7sd.getSignature(), pubk, null);

		System.out.println(rt);
	}

	private static void testVerify3() throws Exception {
		String plain = "20131129|671290000017|92013112900167129000001700065559|000000001006512236|564290000010|40404500772000003|RMB6955.00|";
		byte[] plainbytes = plain.getBytes();

		String signedStr = "MEMCIANr8Q3I4CHqFRng1lfzSyPSEH+24Q/wcBD01T2xwoFNAh8ED3uDJsBjLBva1SCsof6XOBc8Pi1zbn+oiAWeP+cK";
		byte[] signed = Base64.decode(signedStr);
		ConsoleLogger.logBinary("signed", signed);
		String userCertFile = "D:/TEMP/zdb/cert.cer";

		FileInputStream in = new FileInputStream(userCertFile);
		byte[] bs = new byte[in.available()];
		in.read(bs);
		
		// The certificate file holds Base64 text, so it is decoded before the factory parses it.
		ByteArrayInputStream bin = new ByteArrayInputStream(Base64.decode(bs));
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
		
		X509Certificate userCert = (X509Certificate) cf.generateCertificate(bin);
		
		JCESM2PublicKey pubk = (JCESM2PublicKey) userCert.getPublicKey();
		
		// Passes pubk.getEncoded(), the byte form of the key, rather than an SM2PublicKey object.
		boolean rv = SDFJNI.SM2VierifyWithExternalKey(plainbytes, "SM3", signed, pubk.getEncoded(), "1234567812345678".getBytes());
		System.out.println("verify result :" + rv);
	}

	private static void testGenerateKeyPair() throws Exception {

		// runs until a public key X with a leading zero byte shows up
		for (int i = 0; ; i++) {
			// Prints progress every hundred pairs: when i is 99, (i + 1) % 100 is 0 and 100 is
			// printed.
			if ((i + 1) % 100 == 0)
				System.out.println("generate sm2 key pair " + (i + 1));
			SM2PrivateKey prik = new SM2PrivateKey();

			SM2PublicKey pubk = new SM2PublicKey();

			SDFJNI.generateSM2SignKeyPair(pubk, prik);
			byte[] x = pubk.getX();
			// A zero first byte ends the loop; both checks index into x, so getX must return at
			// least 32 bytes.
			if (x[0] == 0) {
				System.out.println(i + 1);
				CryptoUtil.debug(x);
				break;
			}
			// A zero last byte is reported but the loop continues.
			if (x[31] == 0) {
				System.out.println(i + 1);
				CryptoUtil.debug(x);
			}
		}
	}

	private static void testAll() throws Exception {
		CryptoUtil.debug = true;
		System.out.println("generate sm2 key pair...");
		SM2PrivateKey prik = new SM2PrivateKey();

		SM2PublicKey pubk = new SM2PublicKey();

		// Fills the two empty key objects in place; the signing call then uses the raw private
		// scalar from getD.
		SDFJNI.generateSM2SignKeyPair(pubk, prik);

		CryptoUtil.debug("privatekey", prik.getD());
		CryptoUtil.debug("publickeyx", pubk.getX());
		CryptoUtil.debug("publickeyy", pubk.getY());

		byte[] plainText = "11111111".getBytes();
		byte[] signed = null;
		int i = 1;

		// A null final argument signs without the 16-byte ID string the verification tests pass.
		signed = SDFJNI.SM2SignWithExternalKey(plainText, "SM3", prik.getD(), pubk, null);


		CryptoUtil.debug("signed msg", signed);

		// Re-wrapping the key as a JCESM2PublicKey means verification takes the byte form of the
		// key, which also tests that its encoding survives the round trip.
		JCESM2PublicKey jcePubk = new JCESM2PublicKey(pubk.getEncoded());

		boolean verified = false;
		try {
			// A thrown exception counts as a failed verification rather than stopping the test.
			verified = SDFJNI.SM2VierifyWithExternalKey(plainText, "SM3", signed, jcePubk.getEncoded(), null);
		} catch (Exception e) {
			verified = false;
		}
		// i starts at 1, so 1 % 100 is not 0 and nothing is printed in one pass.
		if (i++ % 100 == 0)
			System.out.println(i);
		
	}

	private static void testVerify2() {
		String plain = "MIIBH6ADAgECAgIdsDAKBggqhkjOPQQDAjA7MQswCQYDVQQGEwJDTjEQMA4GA1UECgwHaW5mb3NlYzEaMBgGA1UEAwwRbGl4aWFuZ2ZlbmdUZXN0Q0EwHhcNMDgxMTAxMDIwMDAwWhcNNDkxMTAxMDIwMDAwWjA7MQswCQYDVQQGEwJDTjEQMA4GA1UECgwHaW5mb3NlYzEaMBgGA1UEAwwRbGl4aWFuZ2ZlbmdUZXN0Q0EwWTATBgcqhkjOPQIBBggqgRyBRQGCLQNCAAR4GTwV+Ea/3tGzEF3D9u67aexouZX4HTcYxo4w1TCgOw1U/EYuqTOR8jOCuDJ+Y2TYTG6t0cKsVpTr4FDLrcaYoxMwETAPBgNVHRMBAf8EBTADAQH/";
		byte[] plainbytes = Base64.decode(plain);
		// Hashing happens through the native digest call, and eccExtVerify receives only the
		// digest, not the message.
		byte[] hash = SDFJNI.digest(1, plainbytes, plainbytes.length);

		String signedStr = "MEQCIAVfZaLDxWCnfI3u4d8keRP4++ITdC8DEuPuZRNzOCwlAiA/eDDvQV1baixn6g8u3DmVWmUC6NsSJ8Wi6ttlCCXcmg==";
		byte[] signed = Base64.decode(signedStr);
		// The signature is a DER sequence of r and s; each integer is taken as 32 raw bytes.
		byte[] r = derIntegerAt(signed, 0);
		byte[] s = derIntegerAt(signed, 1);

		String keyStr = "eBk8FfhGv97RsxBdw/buu2nsaLmV+B03GMaOMNUwoDsNVPxGLqkzkfIzgrgyfmNk2ExurdHCrFaU6+BQy63GmA==";
		// The key decodes to 64 bytes with no prefix byte: the first 32 are x and the next 32 are
		// y.
		byte[] key = Base64.decode(keyStr);
		byte[] x = new byte[32];
		System.arraycopy(key, 0, x, 0, 32);
		byte[] y = new byte[32];
		System.arraycopy(key, 32, y, 0, 32);

		// Returns an int code from the native layer instead of a boolean.
		int rv = SDFJNI.eccExtVerify(131328, 256, x, y, hash, r, s);
		System.out.println("verify result :" + rv);
	}

	/**
	 * Returns element index of a DER SEQUENCE of INTEGERs as exactly 32 unsigned big-endian bytes,
	 * wrapping any parse error in a RuntimeException so callers need no throws clause.
	 */
	private static byte[] derIntegerAt(byte[] der, int index) {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(der).readObject());
			byte[] enc = seq.getObjectAt(index).getDERObject().getEncoded();
			// Dropping two bytes removes the tag and a one-byte short-form length, which covers
			// integers of up to 127 content bytes.
			byte[] v = new byte[enc.length - 2];
			System.arraycopy(enc, 2, v, 0, v.length);
			// The value is read as unsigned and re-encoded, so toByteArray may add a 0x00 sign
			// byte or come out shorter than 32 bytes.
			byte[] bs = new BigInteger(1, v).toByteArray();
			byte[] out = new byte[32];
			int n = Math.min(bs.length, 32);
			// Right-aligns into 32 bytes. A 33-byte encoding with a leading 0x00 gives n = 32 and
			// copies bs[1..32]. A 31-byte value gives n = 31, lands at out[1..31] and leaves
			// out[0] zero.
			System.arraycopy(bs, bs.length - n, out, 32 - n, n);
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void testSM1Encrypt() throws Exception {
		// Encrypts and then decrypts with the same mode value and 16-byte key; the two debug dumps
		// are compared by eye.
		byte[] enced = SDFJNI.SM1Encrypt(0x101, "1234567890123456".getBytes(), "1111111ldfjpoirewqjoijri1t43refkj".getBytes());
		CryptoUtil.debug("encrypted", enced);

		byte[] plain = SDFJNI.SM1Decrypt(0x101, "1234567890123456".getBytes(), enced);
		CryptoUtil.debug("decrypted", plain);
	}

	private static void testInternalSM1Encrypt() throws Exception {
		// The second argument is the int 1 instead of key bytes, so no key material passes through
		// Java.
		byte[] enced = SDFJNI.internalSM1Encrypt(0x101, 1, "11111sadflkjfqpoiwkncihooewqhfokjfsiu111".getBytes());
		CryptoUtil.debug("encrypted", enced);

		byte[] plain = SDFJNI.internalSM1Decrypt(0x101, 1, enced);
		CryptoUtil.debug("decrypted", plain);
	}

	private static byte[] getPubKey(byte[] cert) throws Exception {
		ASN1InputStream in = new ASN1InputStream(cert);
		DERObject derO = in.readObject();
		ASN1Sequence asq = ASN1Sequence.getInstance(derO);
		// In a TBSCertificate with the explicit version field, position 6 counted from 0 (after
		// version, serial number, signature algorithm, issuer, validity and subject) is
		// subjectPublicKeyInfo.
		DEREncodable o6 = asq.getObjectAt(6);
		byte[] bs = o6.getDERObject().getEncoded();
		CryptoUtil.debug("pubk", bs);
		return bs;
	}

	private static void testVerify() {
		byte[] hash = SDFJNI.digest(1, "11111111".getBytes(), 8);
		byte[] signed = SDFJNI.eccSignData(1, hash, hash.length);
		// The return code is read right after the sign call, before any other SDFJNI call.
		System.out.println("sign return code:" + SDFJNI.getRetureCode());

		byte[] r = new byte[32];
		// The device signature is split as r followed by s, 32 bytes each; the exported key below
		// is split the same way into x and y.
		System.arraycopy(signed, 0, r, 0, 32);
		byte[] s = new byte[32];
		System.arraycopy(signed, 32, s, 0, 32);

		byte[] key = SDFJNI.exportEccSignPublicKey(1);
		byte[] x = new byte[32];
		System.arraycopy(key, 0, x, 0, 32);
		byte[] y = new byte[32];
		System.arraycopy(key, 32, y, 0, 32);

		// Completes the round trip: a digest signed inside the device with key 1 is checked using
		// that key's exported public part.
		int rv = SDFJNI.eccExtVerify(131328, 256, x, y, hash, r, s);
		System.out.println("verify result :" + rv);
	}

	private static void testSign() {
		byte[] bs = SDFJNI.digest(1, "11111111".getBytes(), 8);
		bs = SDFJNI.eccSignData(1, bs, bs.length);
		CryptoUtil.debug("sign", bs);
	}

	private static void testDigest() {
		byte[] bs = SDFJNI.digest(1, "11111111".getBytes(), 8);
		CryptoUtil.debug("digest", bs);
	}

	private static void testExportPubKey() {
		byte[] key = SDFJNI.exportEccSignPublicKey(1);
		CryptoUtil.debug("ecc public key", key);
	}

	private static void testConnect() {
		result = SDFJNI.connectDev();
		System.out.println("connect to swcc:" + result);
	}

	private static void testDisConnect() {
		result = SDFJNI.disConnectDev();
		System.out.println("dis connect to swcc:" + result);
	}

	private static void testOpenSession() {
		result = SDFJNI.openSession();
		System.out.println("open session:" + result);
	}

	private static void testCloseSession() {
		result = SDFJNI.closeSession();
		System.out.println("close session:" + result);
	}

	private static void testGetPriKeyAccessRight() {
		// The byte count 8 matches the length of the eight-character password.
		result = SDFJNI.getPrivateKeyAccessRight(1, "11111111".getBytes(), 8);
		System.out.println("get private key access right:" + result);
	}

	private static void testReleasePriKeyAccessRight() {
		result = SDFJNI.releasePrivateKeyAccessRight(1);
		System.out.println("realease private key access right:" + result);
	}

	/**
	 * Checks that the user certificate was signed by the root: SM3 over the user's TBS bytes, the
	 * user's signature value and the root's encoded public key, with a null ID. Errors are
	 * printed, not rethrown.
	 */
	private static void verifySM2Cert() {
		String rootCertFile = "D:/TEMP/sm2ca/ca.cer";
		String userCertFile = "D:/TEMP/sm2ca/user.cer";
		try {

			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");

			FileInputStream in = new FileInputStream(userCertFile);
			X509Certificate userCert = (X509Certificate) cf.generateCertificate(in);
			

			in = new FileInputStream(rootCertFile);
			X509Certificate rootCert = (X509Certificate) cf.generateCertificate(in);

			// getTBSCertificate gives the exact DER bytes the issuer signed, so no re-encoding can
			// change what is verified.
			byte[] tbs = userCert.getTBSCertificate();
			CryptoUtil.debug("tbs", tbs);
			byte[] signature = userCert.getSignature();
			CryptoUtil.debug("signature", signature);
			
			JCESM2PublicKey jcepubk = (JCESM2PublicKey) rootCert.getPublicKey();
			byte[] pubk = jcepubk.getEncoded();
			CryptoUtil.debug("pubk", pubk);
			
			// This local result hides the static field of the same name.
			boolean result = SDFJNI.SM2VierifyWithExternalKey(tbs, "SM3", signature, pubk, null);
			System.out.println(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes a hash in two stages: first SM3 over a 2-byte length, the ID bytes and two fixed
	 * byte blocks, then SM3 over that digest followed by the message.
	 */
	private static void testSM3() {
		BigInteger id = new BigInteger("414C494345313233405941484F4F2E434F4D", 16);
		
		// toByteArray drops leading zero bytes and adds 0x00 before a high first bit, so each
		// block's length follows its hex constant; these 36 hex digits start with 0x41 and give 18
		// bytes.
		byte[] idBs = id.toByteArray();
		
		BigInteger abGxGy = new BigInteger("787968B4FA32C3FD2417842E73BBFEFF2F3C848B6831D7E0EC65228B3937E49863E4C6D3B23B0C849CF84241484BFE48F61D59A5B16BA06E6E12D1DA27C5249A421DEBD61B62EAB6746434EBC3CC315E32220B3BADD50BDC4C4E6C147FEDD43D0680512BCBB42C07D47349D2153B70C4E5D7FDFCBFA36EA1A85841B9E46E09A2", 16);
		byte[] abGxGyBs = abGxGy.toByteArray();
		
		BigInteger xy = new BigInteger("0AE4C7798AA0F119471BEE11825BE46202BB79E2A5844495E97C04FF4DF2548A7C0240F88F1CD4E16352A73C17B7F16F07353E53A176D684A9FE0C6BB798E857", 16);
		byte[] xyBs = xy.toByteArray();
		
		byte[] plain = "message digest".getBytes();
		
		// Sized for the 2-byte length field plus the three blocks, which are then copied in that
		// order.
		byte[] tmp = new byte[2+idBs.length+abGxGyBs.length + xyBs.length];
		System.out.println(tmp.length);
		
		// The length field is the ID length in bits, stored big-endian: 18 bytes gives 144,
		// written as 0x00 and 0x90.
		int entlen = idBs.length * 8;
		byte[] entlenBs = new byte[2];
		entlenBs[0] = (byte) (0xFF & (entlen >> 8));
		entlenBs[1] = (byte) (0xFF & (entlen));
		
		int start = 0;
		
		System.arraycopy(entlenBs, 0, tmp, start, 2);
		start += 2;
		
		System.arraycopy(idBs, 0, tmp, start, idBs.length);
		start += idBs.length;
		
		System.arraycopy(abGxGyBs, 0, tmp, start, abGxGyBs.length);
		start += abGxGyBs.length;
		
		System.arraycopy(xyBs, 0, tmp, start, xyBs.length);
		
		CryptoUtil.debug("tbd", tmp);
		
		byte[] digest = SM3.SM3Digest(tmp);
		
		CryptoUtil.debug("digested", digest);
		
		// The second stage hashes the first digest followed by the message bytes.
		tmp = new byte[digest.length + plain.length];
		System.arraycopy(digest, 0, tmp, 0, digest.length);
		System.arraycopy(plain, 0, tmp, digest.length, plain.length);
		
		CryptoUtil.debug("tbd", tmp);
		
		digest = SM3.SM3Digest(tmp);
		
		CryptoUtil.debug("digested", digest);
		

	}
}
