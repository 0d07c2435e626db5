/*
 * Exercises the SDFJNI native bridge for SM2 signing and verification, SM3 hashing, SM1 encryption
 * and device, session and key-access calls. main sets the debug flag, registers InfosecProvider,
 * passes false to both SM2 sign and verify mode setters and calls SDFJNI.init before anything
 * else, then runs only testVerify4. The other routines each drive one SDFJNI call on fixed inputs
 * and print or debug-dump the result. The connect, session and key-access tests store their return
 * code in the shared static result field.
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

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestSDFJNI {

	/**
	 * Holds the return code of the most recent connect, disconnect, session or key-access test.
	 */
	static int result = 0;
	
	public static void main(String[] args) throws Exception {
		CryptoUtil.debug = true;
		// The provider has to be registered here because the PKCS#7 parse and certificate
		// factories later look up the "INFOSEC" provider by name.
		Security.addProvider(new InfosecProvider());
		SM2.setSM2SignModeHard(false);
		SM2.setSM2VerifyModeHard(false);
		// init runs before every other SDFJNI call that main reaches, so each test can assume the
		// native layer is ready.
		SDFJNI.init();
		
		testVerify4();
	}
	
	private static void testVerifyP10() throws Exception {
		String p10 = "MIHlMIGLAgEAMCsxFzAVBgNVBAMMDnNoYW95bl9zbTJ0ZXN0MRAwDgYDVQQKDAdpbmZvc2VjMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEIwxcJX5E94ZgtvYeih1+H624n12N54kp8hcsBtM/iuqgrptYeu1CatqGVEJRmK8vo1w6jOQE5hxqbLzFVgkzSjAMBggqgRzPVQGDdQUAA0cAMEQCICK4TXD4HCgJj8LlceB1KH1F0BTbr7AoSTr6XcVNw3T9AiAyP3hEHxBGb0+8yyNymWqlckXa/FMEM9ClNOqhQBbhgA==";
		Base64.decode(p10);
	}
	
	/**
	 * Verifies a PKCS#7 signed message through the native verifier instead of the Java parser's
	 * own check, using the signer certificate's public key.
	 */
	public static void testVerify4() throws Exception {
		String p7 = "MIIC/gYJKoZIhvcNAQcCoIIC7zCCAusCAQExDjAMBggqgRzPVQGDEQUAMBIGCSqGSIb3DQEHAaAFBAMxMjOgggIkMIICIDCCAcWgAwIBAgICASMwDAYIKoEcz1UBg3UFADAkMRAwDgYDVQQDEwdzbTJyb290MRAwDgYDVQQKEwdpbmZvc2VjMB4XDTEzMDUxNjE0NTcyNVoXDTE0MDUxNjE0NTcyNVowJTERMA8GA1UEAxMIc20yY2VydDExEDAOBgNVBAoTB2luZm9zZWMwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAARVCUZPz4mmliRIju3ueoo3nbyPfjyJykSiO/K0IFR6dlvxMnW7EUmKJy7zGIQt8IO2JqddRKjM9XLkBPq2Q5T9o4HjMIHgMAsGA1UdDwQEAwIGwDAdBgNVHQ4EFgQUyTUxZL1SsNhz5aYxZU+vC++FINcwVQYDVR0fBE4wTDBKoEigRqREMEIxDTALBgNVBAMMBGNybDExDDAKBgNVBAsMA2NybDEWMBQGA1UECgwNSW5mb3NlY1Rlc3RDQTELMAkGA1UEBhMCQ04wHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMAkGA1UdEwQCMAAwEAYIYIZIAfhCAQEEBAMCBaAwHwYDVR0jBBgwFoAUg+RlNe1bApz2BDtAt7NdEi4MQqYwDAYIKoEcz1UBg3UFAANHADBEAiBrN4U7NhE0NN/9JkqHSZ3+W9EM1tApRQbJjIcx48nR2QIgQ9lYU56S7xSJ7ZhmZ7bjEgFhbiJFuLytNLy7TmaiCA8xgZkwgZYCAQEwKjAkMRAwDgYDVQQDEwdzbTJyb290MRAwDgYDVQQKEwdpbmZvc2VjAgIBIzAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEgwRgIhALTb3+SMWaMAgjAMJnkrQyyrMOO8T3Iy3p89HVTaVtiOAiEA0b5ylI7OvIALKs9Nxj5RhuWzs7OSFfaPL3FAdduIfcw=";
		PKCS7SignedData p7sd = PKCS7SignedDataParser.parse(Base64.decode(p7), "INFOSEC");
		p7sd.getContent();
		// The encoded public key from the embedded signing certificate is rewrapped as an
		// SM2PublicKey for the native call.
		byte[] publicKey = p7sd.getSignCert().getPublicKey().getEncoded();
		SM2PublicKey pubk = new SM2PublicKey(publicKey);
		
		// The signed content is passed in as the literal bytes of "123" rather than taken from
		// p7sd, with SM3 as digest and null as the last argument, unlike testVerify3 which passes
		// a 16-byte ID there.
		boolean rt = SDFJNI.SM2VierifyWithExternalKey("123".getBytes(), "SM3", p7sd.getSignature(), pubk, null);
		System.out.println(rt);
	}
	
	private static void testVerify3() throws Exception {
		// The Base64-looking text is signed as its raw ASCII bytes and is never decoded, whereas
		// the signature below is decoded.
		String plain = "NTM5Nzg2MTgzNA==";
		byte[] plainbytes = plain.getBytes();
		ConsoleLogger.logBinary("plain", plainbytes);
		String signedStr = "MEUCIEAgD4arYXPldZR/gdDCW72ykgZderQMK6/RJhw3Uhb4AiEAzI62JIN1fUAR0GzMckJYbOTHxRob85KPq1dB8stok5E=";
		byte[] signed = Base64.decode(signedStr);
		ConsoleLogger.logBinary("signed", signed);
		String userCertFile = "D:/TEMP/bjb/sm2_20130508/user.cer";
		FileInputStream in = new FileInputStream(userCertFile);
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
		X509Certificate userCert = (X509Certificate)cf.generateCertificate(in);
		JCESM2PublicKey pubk = (JCESM2PublicKey)userCert.getPublicKey();
		// This overload takes the key as encoded bytes, while testVerify4 passes an SM2PublicKey
		// object.
		boolean rv = SDFJNI.SM2VierifyWithExternalKey(plainbytes, "SM3", signed, pubk.getEncoded(), "1234567812345678".getBytes());
		
		System.out.println(new StringBuffer("verify result :").append(rv).toString());
	}
	
	private static void testGenerateKeyPair() throws Exception {
		// runs until a key whose x coordinate starts with a zero byte is generated
		for (int i = 0; ; i++) {
			// Prints progress on every hundredth key, when i+1 reaches 100, 200 and so on.
			if (((i+1) % 100) == 0) {
				System.out.println(new StringBuffer("generate sm2 key pair ").append(i+1).toString());
			}
			SM2PrivateKey prik = new SM2PrivateKey();
			SM2PublicKey pubk = new SM2PublicKey();
			SDFJNI.generateSM2SignKeyPair(pubk, prik);
			byte[] x = pubk.getX();
			if (x[0]==0) {
				System.out.println(i + 1);
				CryptoUtil.debug(x);
				return;
			}
			// A zero last byte of x is only reported with the attempt count and the loop goes on;
			// only a zero first byte ends it.
			if (x[31]==0) {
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
		SDFJNI.generateSM2SignKeyPair(pubk, prik);
		CryptoUtil.debug("privatekey", prik.getD());
		CryptoUtil.debug("publickeyx", pubk.getX());
		CryptoUtil.debug("publickeyy", pubk.getY());
		byte[] plainText = "11111111".getBytes();
		
		byte[] signed = null;
		// The loop has no exit, so it signs plainText with the generated private key every 200 ms
		// until the process is stopped, and signed is overwritten each time.
		while (true) {
			signed = SDFJNI.SM2SignWithExternalKey(plainText, "SM3", prik.getD(), pubk, null);
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void testVerify2() {
		String plain = "MIIBH6ADAgECAgIdsDAKBggqhkjOPQQDAjA7MQswCQYDVQQGEwJDTjEQMA4GA1UECgwHaW5mb3NlYzEaMBgGA1UEAwwRbGl4aWFuZ2ZlbmdUZXN0Q0EwHhcNMDgxMTAxMDIwMDAwWhcNNDkxMTAxMDIwMDAwWjA7MQswCQYDVQQGEwJDTjEQMA4GA1UECgwHaW5mb3NlYzEaMBgGA1UEAwwRbGl4aWFuZ2ZlbmdUZXN0Q0EwWTATBgcqhkjOPQIBBggqgRyBRQGCLQNCAAR4GTwV+Ea/3tGzEF3D9u67aexouZX4HTcYxo4w1TCgOw1U/EYuqTOR8jOCuDJ+Y2TYTG6t0cKsVpTr4FDLrcaYoxMwETAPBgNVHRMBAf8EBTADAQH/";
		byte[] plainbytes = Base64.decode(plain);
		// Hashes the decoded data natively, and that hash is what eccExtVerify checks.
		byte[] hash = SDFJNI.digest(1, plainbytes, plainbytes.length);
		String signedStr = "MEQCIAVfZaLDxWCnfI3u4d8keRP4++ITdC8DEuPuZRNzOCwlAiA/eDDvQV1baixn6g8u3DmVWmUC6NsSJ8Wi6ttlCCXcmg==";
		byte[] signed = Base64.decode(signedStr);
		// The signature is a DER SEQUENCE of two INTEGERs; r and s are taken from their contents
		// and padded to 32 bytes each.
		int rLen = signed[3];
		byte[] r = toFixed32(signed, 4, rLen);
		int sLen = signed[5 + rLen];
		byte[] s = toFixed32(signed, 6 + rLen, sLen);
		String keyStr = "eBk8FfhGv97RsxBdw/buu2nsaLmV+B03GMaOMNUwoDsNVPxGLqkzkfIzgrgyfmNk2ExurdHCrFaU6+BQy63GmA==";
		// The decoded key is 64 bytes laid out as x then y, 32 bytes each.
		byte[] key = Base64.decode(keyStr);
		byte[] x = new byte[32];
		System.arraycopy(key, 0, x, 0, 32);
		byte[] y = new byte[32];
		System.arraycopy(key, 32, y, 0, 32);
		
		int rv = SDFJNI.eccExtVerify(131328, 256, x, y, hash, r, s);
		System.out.println(new StringBuffer("verify result :").append(rv).toString());

	}
	
	/**
	 * Turns a DER INTEGER body into a fixed 32-byte big-endian value. Extra leading bytes are
	 * skipped: a 33-byte r with a sign byte gives off+1 and len 32. Shorter values are
	 * right-aligned with zero bytes in front: a 31-byte value lands in out[1..31].
	 */
	private static byte[] toFixed32(byte[] src, int off, int len) {
		byte[] out = new byte[32];
		while (len > 32) {
			off++;
			len--;
		}
		System.arraycopy(src, off, out, 32 - len, len);
		return out;
	}
	
	private static void testSM1Encrypt() throws Exception {
		byte[] enced = SDFJNI.SM1Encrypt(257, "1234567890123456".getBytes(), "1111111ldfjpoirewqjoijri1t43refkj".getBytes());
		CryptoUtil.debug("encrypted", enced);
		byte[] plain = SDFJNI.SM1Decrypt(257, "1234567890123456".getBytes(), enced);
		CryptoUtil.debug("decrypted", plain);
	}
	
	private static void testInternalSM1Encrypt() throws Exception {
		byte[] enced = SDFJNI.internalSM1Encrypt(257, 1, "11111sadflkjfqpoiwkncihooewqhfokjfsiu111".getBytes());
		CryptoUtil.debug("encrypted", enced);
		byte[] plain = SDFJNI.internalSM1Decrypt(257, 1, enced);
		CryptoUtil.debug("decrypted", plain);
	}
	
	private static byte[] getPubKey(byte[] cert) throws Exception {
		// Parses the whole input as one DER object and re-encodes the element at index 6 of its
		// top-level sequence.
		ASN1InputStream in = new ASN1InputStream(cert);
		DERObject derObject = in.readObject();
		ASN1Sequence sequence = ASN1Sequence.getInstance(derObject);
		DEREncodable encodable = sequence.getObjectAt(6);
		byte[] bs = encodable.getDERObject().getEncoded();
		CryptoUtil.debug("pubk", bs);
		return bs;
	}
	
	private static void testVerify() {
		byte[] hash = SDFJNI.digest(1, "11111111".getBytes(), 8);
		// The native signature is read below as r followed by s, 32 bytes each.
		byte[] signed = SDFJNI.eccSignData(1, hash, hash.length);
		// Prints the code the native layer reports straight after the sign call.
		System.out.println(new StringBuffer("sign return code:").append(SDFJNI.getRetureCode()).toString());
		
		byte[] r = new byte[32];
		System.arraycopy(signed, 0, r, 0, 32);
		byte[] s = new byte[32];
		System.arraycopy(signed, 32, s, 0, 32);
				
		// The exported key is split as x in the first 32 bytes and y in the next 32, matching
		// testVerify2's layout.
		byte[] key = SDFJNI.exportEccSignPublicKey(1);
		
		byte[] x = new byte[32];
		System.arraycopy(key, 0, x, 0, 32);
		byte[] y = new byte[32];
		System.arraycopy(key, 32, y, 0, 32);
		
		// Signs with the device and verifies the same hash against the exported public key through
		// the external-key path, so a pass shows both sides agree.
		int rv = SDFJNI.eccExtVerify(131328, 256, x, y, hash, r, s);
		System.out.println(new StringBuffer("verify result :").append(rv).toString());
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
		// Each device and session test stores its return code in the static result field before
		// printing it.
		result = SDFJNI.connectDev();
		System.out.println(new StringBuffer("connect to swcc:").append(result).toString());
	}
	
	private static void testDisConnect() {
		result = SDFJNI.disConnectDev();
		System.out.println(new StringBuffer("dis connect to swcc:").append(result).toString());
	}
	
	private static void testOpenSession() {
		result = SDFJNI.openSession();
		System.out.println(new StringBuffer("open session:").append(result).toString());
	}
	
	private static void testCloseSession() {
		result = SDFJNI.closeSession();
		System.out.println(new StringBuffer("close session:").append(result).toString());
	}
	
	private static void testGetPriKeyAccessRight() {
		// The password length argument, 8, equals the byte length of "11111111".
		result = SDFJNI.getPrivateKeyAccessRight(1, "11111111".getBytes(), 8);
		System.out.println(new StringBuffer("get private key access right:").append(result).toString());
	}
	
	private static void testReleasePriKeyAccessRight() {
		result = SDFJNI.releasePrivateKeyAccessRight(1);
		System.out.println(new StringBuffer("realease private key access right:").append(result).toString());
	}
	
	/**
	 * Checks a user certificate's signature over its TBS part with the root certificate's public
	 * key, passing a 16-byte user ID.
	 */
	private static void verifySM2Cert() {
		String rootCertFile = "D:/TEMP/bjb/sm2_20130508/bjsm2ca.cer";
		String userCertFile = "D:/TEMP/bjb/sm2_20130508/user.cer";
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
			FileInputStream in = new FileInputStream(userCertFile);
			X509Certificate userCert = (X509Certificate)cf.generateCertificate(in);
			in = new FileInputStream(rootCertFile);
			X509Certificate rootCert = (X509Certificate)cf.generateCertificate(in);
			byte[] tbs = userCert.getTBSCertificate();
			CryptoUtil.debug("tbs", tbs);
			byte [] signature = userCert.getSignature();
			CryptoUtil.debug("signature", signature);
			JCESM2PublicKey jcepubk = (JCESM2PublicKey)rootCert.getPublicKey();
			byte[] pubk = jcepubk.getEncoded();
			CryptoUtil.debug("pubk", pubk);
			// This local boolean shadows the static result field, so the field is not changed
			// here.
			boolean result = SDFJNI.SM2VierifyWithExternalKey(tbs, "SM3", signature, pubk, "1234567812345678".getBytes());
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void testSM3() {
		// toByteArray can add a leading zero byte when the top bit is set or give fewer bytes when
		// high bytes are zero, so every buffer length below comes from the actual values.
		BigInteger id = new BigInteger("414C494345313233405941484F4F2E434F4D", 16);
		byte[] idBs = id.toByteArray();
		BigInteger abGxGy = new BigInteger("787968B4FA32C3FD2417842E73BBFEFF2F3C848B6831D7E0EC65228B3937E49863E4C6D3B23B0C849CF84241484BFE48F61D59A5B16BA06E6E12D1DA27C5249A421DEBD61B62EAB6746434EBC3CC315E32220B3BADD50BDC4C4E6C147FEDD43D0680512BCBB42C07D47349D2153B70C4E5D7FDFCBFA36EA1A85841B9E46E09A2", 16);
		byte[] abGxGyBs = abGxGy.toByteArray();
		BigInteger xy = new BigInteger("0AE4C7798AA0F119471BEE11825BE46202BB79E2A5844495E97C04FF4DF2548A7C0240F88F1CD4E16352A73C17B7F16F07353E53A176D684A9FE0C6BB798E857", 16);
		byte[] xyBs = xy.toByteArray();
		byte[] plain = "message digest".getBytes();
		// ENTL || ID || a || b || Gx || Gy || x || y
		byte[] tmp = new byte[2 + idBs.length + abGxGyBs.length + xyBs.length];
		System.out.println(tmp.length);
		// ENTL is the ID length in bits as two big-endian bytes: an 18-byte ID gives 144, stored
		// as 0x00 0x90.
		int entlen = idBs.length * 8;
		byte[] entlenBs = new byte[2];
		entlenBs[0] = (byte)(0x000000ff & (entlen>>8));
		entlenBs[1] = (byte)(0x000000ff & entlen);
		int start = 0;
		System.arraycopy(entlenBs, 0, tmp, start, 2);
		start += 2;
		System.arraycopy(idBs, 0, tmp, start, idBs.length);
		start += idBs.length;
		// The curve parameters a, b, Gx and Gy come as one preconverted block, so they are copied
		// in a single step.
		System.arraycopy(abGxGyBs, 0, tmp, start, abGxGyBs.length);
		start += abGxGyBs.length;
		System.arraycopy(xyBs, 0, tmp, start, xyBs.length);
		CryptoUtil.debug("tbd", tmp);
		// The first SM3 result is the hash of ENTL, ID, curve parameters and public key, and it is
		// then prefixed to the message for the second hash.
		byte[] digest = SM3.SM3Digest(tmp);
		CryptoUtil.debug("digested", digest);
		tmp = new byte[digest.length + plain.length];
		System.arraycopy(digest, 0, tmp, 0, digest.length);
		System.arraycopy(plain, 0, tmp, digest.length, plain.length);
		CryptoUtil.debug("tbd", tmp);
		// The final digest is SM3 over that first hash followed by the message bytes.
		digest = SM3.SM3Digest(tmp);
		CryptoUtil.debug("digested", digest);
	}
}
