/*
 * Exercises NetSignAgent signing and verification calls against fixed Base64 test data. The calls
 * cover raw RSA checks with a certificate, a public key or a subject DN, SM2 checks with a key or
 * a certificate, a detached sign-then-verify round trip, and a raw signature. The main method
 * loads agent settings from a properties file into a PropertyResourceBundle and hands it to
 * NetSignAgent.initialize. Each private routine builds its inputs locally and shares no fields
 * with the others. Every private routine declares throws Exception and catches nothing, so a
 * failing agent call propagates to its caller.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Holds only static test routines; the public constructor just calls super and there is no
 * instance state.
 */
public class TestRAWVerify {

	public TestRAWVerify() {
		super();
	}

	/**
	 * Only prepares the agent: the file is parsed and passed to initialize, and any failure in
	 * opening, parsing or initializing is printed as a stack trace, after which main returns
	 * normally.
	 */
	public static void main(String[] args) {
		try {
			// The path is absolute and Windows-specific, so on another machine a
			// FileNotFoundException is printed and initialization is skipped.
			FileInputStream in = new FileInputStream("C:\\Users\\Administrator\\Desktop\\netsignagent.properties");
			// PropertyResourceBundle reads the stream as key=value properties, and this bundle is
			// the configuration handed to the agent.
			PropertyResourceBundle res = new PropertyResourceBundle(in);
			NetSignAgent.initialize(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用本地证书的公钥验签
	 */
	private static void testRawVerify1() throws Exception {
		// 文本数据
		byte[] plainText = "1234567890".getBytes();
		// The first three raw tests reuse this signature string and verify it over the ASCII bytes
		// of "1234567890" with SHA256, each obtaining the verifier key a different way.
		String sign = "RtOtAuJ3LLWMOj31/9sS6dBwWYW6fVBArZv4yVKmZakcwqgZLD1Vph8Ng9UPFFu73MaVaZHi4RUjDai0+80F8T/K0Koy/3SWt2qur0z1Vcp5PiEyfZ9+nvUuB2dXvlQ1HFpee3FCBIkT2q9xtEWtKwAsPf/Jfma9q50tJNFUQU7qcp0xKHmM57gzcKThVH4/MYfJ29IZF4LbJChi1mvo7WLMKeAZX//JKIxNkrbxxWv7BDj0AgXO/A70iAZAyipjHa5nkZ0lqIi1VMiU18hRSOluXSVy59Vhuhkiu25vUj/w6Gi947OnXObQQDzy95IP+eHmIx6Wa78anU9UBbXNVQ==";
		// This overload takes the signature as raw bytes, so it is decoded here; testRawVerify2
		// and testRawVerify3 pass the Base64 string instead.
		byte[] signedBytes = Base64.decode(sign);

		String certStr = "MIID0zCCArugAwIBAgIFO1OkH3wwDQYJKoZIhvcNAQELBQAwSzELMAkGA1UEBhMCY24xJjAkBgNVBAoMHUlORk9TRUMgVGVjaG5vbG9naWVzIFNIQTI1NklEMRQwEgYDVQQDDAthcHBTSEEyNTZJRDAeFw0xNzEyMTMwNzEyMTRaFw0yNjA4MTIwMjQ3MTRaMEYxCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExFDASBgNVBAMMCzEweWVhcl8yMDQ4MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjlogIx1PgAy2r4h8bXqp8oPCy/4zO81ukQZaDxquboWYZ8VR3dfNxGD9/bQSI4zvA1/oW5RCktDZEeZaBarUQS4xEdX27bpV4yd7usKQM5opqV1GPdGJB8nPmOtNN240nE3fquDzxsV1yjn6c5LAPfKjZORlS/lZxHCOLlgOwJoj+dD48GCMtJVbTuxsVA5mfAZdl9pIRq9O1rFwcJR6VrDD9eWVhLo7Fj7ItwRK1ihBzbotJkpwMmnvwy5SZO25TE2ZIeeU0QkX51X2PBcNh7dX6bSKYRAVf03odgjuoFsLhMAohvDU5keVcxQfcdhw6apyEPwFrpqnpZQiEz4F9wIDAQABo4HCMIG/MB8GA1UdIwQYMBaAFH7Y1LfmJCgtU3Gj5y5LqsCj3LsYMAkGA1UdEwQCMAAwZQYDVR0fBF4wXDBaoFigVqRUMFIxDTALBgNVBAMMBGNybDUxDDAKBgNVBAsMA2NybDEmMCQGA1UECgwdSU5GT1NFQyBUZWNobm9sb2dpZXMgU0hBMjU2SUQxCzAJBgNVBAYTAmNuMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQUoeSsh1/MFYNceotkPaIZHzJvghEwDQYJKoZIhvcNAQELBQADggEBAK7KDus7TyeDxbxpjZS7JPO9OSbjRkhup60Q5+dMeQbvc+HRqafGgDmmqPiwpVn+zxSVftEgY6fktA+6cP+6tb5SQi57r24cqe1FMFvDuFVMg7tLPGxEWfURBmT6TkUmWvfLlcdADFvoiCQIe0SFujJxoocYb/6onJ5Kuvj8dDbemWoJoy1Oaqnva8D5DnGdjlvPW1rsDJAhaplFY7umZ8qCTxKcBsBN2Zf9kIFN5TSi9uqMFMpKvVVQ+6BiVoCBJCpopMSlOs7aBVIhBf08MmV+ygUb7NWzMQm1Ssewy92l8KpFw6wKBCOQYggG2QgeCqgkMoxs/hVJZmALzYrHuQY=";
		// The Base64 text is passed as bytes without decoding, so generateCertificate receives the
		// encoded form; testSM2PublicKeyVerify instead decodes to DER and uses a
		// CertificateFactory.
		X509Certificate cert = NetSignAgent.generateCertificate(certStr.getBytes());
		// In this overload the digest name comes fifth, after the key, while testRawVerify3 puts
		// it third and testRawVerify2 fourth; the overload is chosen from the static argument
		// types, so keep the positions as shown.
		NetSignResult result = NetSignAgent.rawVerify(plainText, signedBytes, null, cert.getPublicKey(), "SHA256");
		// The value of getResult is printed as-is and not checked, so a mismatch is visible only
		// in the output.
		System.out.println("验签结果：" + result.getResult());
	}

	/**
	 * 按证书DN由netsign获取证书验签
	 */
	private static void testRawVerify2() throws Exception {
		// 文本数据
		byte[] plainText = "1234567890".getBytes();
		String sign = "RtOtAuJ3LLWMOj31/9sS6dBwWYW6fVBArZv4yVKmZakcwqgZLD1Vph8Ng9UPFFu73MaVaZHi4RUjDai0+80F8T/K0Koy/3SWt2qur0z1Vcp5PiEyfZ9+nvUuB2dXvlQ1HFpee3FCBIkT2q9xtEWtKwAsPf/Jfma9q50tJNFUQU7qcp0xKHmM57gzcKThVH4/MYfJ29IZF4LbJChi1mvo7WLMKeAZX//JKIxNkrbxxWv7BDj0AgXO/A70iAZAyipjHa5nkZ0lqIi1VMiU18hRSOluXSVy59Vhuhkiu25vUj/w6Gi947OnXObQQDzy95IP+eHmIx6Wa78anU9UBbXNVQ==";
		// Identifies the signer's certificate to the agent instead of supplying key material
		// locally; testSign signs with the same DN, so its output can be checked here.
		String dn = "C=cn,O=INFOSEC Technologies RSA,CN=10year_2048";

		// The signature stays Base64 text here, and the agent resolves the certificate from the
		// DN.
		NetSignResult result = NetSignAgent.rawVerify(plainText, sign, null, "SHA256", dn);
		System.out.println("验签结果：" + result.getResult());
	}

	/**
	 * 用本地证书验签
	 */
	private static void testRawVerify3() throws Exception {
		// 文本数据
		byte[] plainText = "1234567890".getBytes();
		String sign = "RtOtAuJ3LLWMOj31/9sS6dBwWYW6fVBArZv4yVKmZakcwqgZLD1Vph8Ng9UPFFu73MaVaZHi4RUjDai0+80F8T/K0Koy/3SWt2qur0z1Vcp5PiEyfZ9+nvUuB2dXvlQ1HFpee3FCBIkT2q9xtEWtKwAsPf/Jfma9q50tJNFUQU7qcp0xKHmM57gzcKThVH4/MYfJ29IZF4LbJChi1mvo7WLMKeAZX//JKIxNkrbxxWv7BDj0AgXO/A70iAZAyipjHa5nkZ0lqIi1VMiU18hRSOluXSVy59Vhuhkiu25vUj/w6Gi947OnXObQQDzy95IP+eHmIx6Wa78anU9UBbXNVQ==";
		String certStr = "MIID0zCCArugAwIBAgIFO1OkH3wwDQYJKoZIhvcNAQELBQAwSzELMAkGA1UEBhMCY24xJjAkBgNVBAoMHUlORk9TRUMgVGVjaG5vbG9naWVzIFNIQTI1NklEMRQwEgYDVQQDDAthcHBTSEEyNTZJRDAeFw0xNzEyMTMwNzEyMTRaFw0yNjA4MTIwMjQ3MTRaMEYxCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExFDASBgNVBAMMCzEweWVhcl8yMDQ4MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjlogIx1PgAy2r4h8bXqp8oPCy/4zO81ukQZaDxquboWYZ8VR3dfNxGD9/bQSI4zvA1/oW5RCktDZEeZaBarUQS4xEdX27bpV4yd7usKQM5opqV1GPdGJB8nPmOtNN240nE3fquDzxsV1yjn6c5LAPfKjZORlS/lZxHCOLlgOwJoj+dD48GCMtJVbTuxsVA5mfAZdl9pIRq9O1rFwcJR6VrDD9eWVhLo7Fj7ItwRK1ihBzbotJkpwMmnvwy5SZO25TE2ZIeeU0QkX51X2PBcNh7dX6bSKYRAVf03odgjuoFsLhMAohvDU5keVcxQfcdhw6apyEPwFrpqnpZQiEz4F9wIDAQABo4HCMIG/MB8GA1UdIwQYMBaAFH7Y1LfmJCgtU3Gj5y5LqsCj3LsYMAkGA1UdEwQCMAAwZQYDVR0fBF4wXDBaoFigVqRUMFIxDTALBgNVBAMMBGNybDUxDDAKBgNVBAsMA2NybDEmMCQGA1UECgwdSU5GT1NFQyBUZWNobm9sb2dpZXMgU0hBMjU2SUQxCzAJBgNVBAYTAmNuMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQUoeSsh1/MFYNceotkPaIZHzJvghEwDQYJKoZIhvcNAQELBQADggEBAK7KDus7TyeDxbxpjZS7JPO9OSbjRkhup60Q5+dMeQbvc+HRqafGgDmmqPiwpVn+zxSVftEgY6fktA+6cP+6tb5SQi57r24cqe1FMFvDuFVMg7tLPGxEWfURBmT6TkUmWvfLlcdADFvoiCQIe0SFujJxoocYb/6onJ5Kuvj8dDbemWoJoy1Oaqnva8D5DnGdjlvPW1rsDJAhaplFY7umZ8qCTxKcBsBN2Zf9kIFN5TSi9uqMFMpKvVVQ+6BiVoCBJCpopMSlOs7aBVIhBf08MmV+ygUb7NWzMQm1Ssewy92l8KpFw6wKBCOQYggG2QgeCqgkMoxs/hVJZmALzYrHuQY=";
		X509Certificate cert = NetSignAgent.generateCertificate(certStr.getBytes());
		// Here the digest name comes before the null, the reverse of testRawVerify2, and the
		// certificate itself is the last argument.
		NetSignResult result = NetSignAgent.rawVerify(plainText, sign, "SHA256", null, cert);
		System.out.println("验签结果：" + result.getResult());
	}

	/**
	 * 测试sm2公钥验签
	 */
	private static void testSM2PublicKeyVerify2() throws Exception {
		// The signed data is binary, so it is kept Base64-encoded in source and decoded before
		// use.
		byte[] plainText = Base64.decode(
				"Az7aAQsuCQAwMDREIzAwMDEOLgcAAQABYwBjAQouIAB0bP7T8pdACHRv2/ksbVidZ6tzCXkgStUSNg2dExManAkuIAAxZGY3OGJiZDJlMzhhZjkzZGY0YTE5Y2NjMTdhNTE2ZA0uCAABAAAAAAAAAAwuJgEwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCj6kiC5NyLwKw7EqJ9SqN8wxWRNdzuoo2TMs9QT6+uzI906JOQ/rAiPL4LtZjwYmSKkkZ+bwscIaQnU3fPG5LM9R4xUACPSjBe1pXh7ijonqBmxqvUprYGi6SVJyGCFdI8uNC/XqPz0OEOQBQT4v5or5gzXzAJ7fZi5+wgqvg8N5jh7FjLJmCm08t2wSt/yNQ9fwr0j1WbLgeebxZEVEkQwNFGxmEuuqz90fq/J4M70N3QuJ2p0Bew2rT7Ad1hbqdSKx2484mhoIZzMmsW/jHdpPkSVP7ODmJj9Hg8b89Rh/6gHxm6AuZddO6jljDjXgwt+1L+ztiuIReNRDtoIo1FAgMBAAEEAUAAN2ZkNDQxZDE3ZTFkOWYwZjQyODQyMzY5NWM0ODBjYmUyOWYzYmVhNDBiNDEyOGMxZWNmMjE2NDI1NGEzZGNiMA==");
		byte[] signed = Base64.decode(
				"ywU+xDT7yEEg9k8rgfLk26x4Z5VZPEG170S7U+QEKd/APKW7KqizsET/WdQ9hHatW0ZGV1vjmMm6l569RAOz7A==");
		// These are raw public-key bytes rather than a certificate, and JCESM2PublicKey is built
		// directly from them.
		byte[] pubkbs = Base64.decode(
				"xkWet1882wPvjpFgz280YODJbr1cR5PeJNIQFeiodecUXqvUGNUF4jBomKeYE/4WOAv8YlXGp/TeewnenptaEA==");
		JCESM2PublicKey pubk = new JCESM2PublicKey(pubkbs);

		// The result is discarded, so success shows only as the call returning without an
		// exception.
		NetSignAgent.rawVerify(plainText, signed, null, pubk);

		// Reached whenever rawVerify returns normally, whatever the returned result holds.
		System.out.println("verify ok");

	}

	/**
	 * 测试sm2证书验签
	 */
	private static void testSM2PublicKeyVerify() throws Exception {
		byte[] plainText = Base64.decode(
				"PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0idXRmLTgiPz48U2lnbkRhdGE+PFRyYWRlVHlwZSBuYW1lPSLooYzlhoXovazotKY6ICI+QmFua0lubmVyVHJhbnNmZXI8L1RyYWRlVHlwZT48VGltZXN0YW1wPjE0NDEwOTkxMjUxMTc8L1RpbWVzdGFtcD48RmllbGRzPjxQYXllckJhbmtBY1R5cGU+MDM8L1BheWVyQmFua0FjVHlwZT48UGF5ZXJBY05vPjYyMTQ5NjYzMDAwMDAwMDAzMDQ8L1BheWVyQWNObz48UGF5ZXJTdWJBY1NlcT4wMDAwPC9QYXllclN1YkFjU2VxPjxQYXllckN1cnJlbmN5PkNOWTwvUGF5ZXJDdXJyZW5jeT48UGF5ZWVBY05vIG5hbWU9IuaUtuasvuS6uui0puWPtzogIj42MjEyNDI4MjEwMDcwOTc1NzcwPC9QYXllZUFjTm8+PFBheWVlQWNOYW1lIG5hbWU9IuaUtuasvuS6uuWnk+WQjTogIj7pmYjlu7rls7A8L1BheWVlQWNOYW1lPjxBbW91bnQgbmFtZT0i6YeR6aKdOiAiPjE2LjAwPC9BbW91bnQ+PFJlbWFyaz7lvoDmnaXmrL48L1JlbWFyaz48UmVtYXJrTW9kZT4wPC9SZW1hcmtNb2RlPjxQYXllZUJhbmtBY1R5cGU+PC9QYXllZUJhbmtBY1R5cGU+PFRpbWVyVHlwZT48L1RpbWVyVHlwZT48QmVnaW5EYXRlPjwvQmVnaW5EYXRlPjxUaW1lckZyZXE+PC9UaW1lckZyZXE+PFRpbWVyUnVsZT48L1RpbWVyUnVsZT48VGltZXJJbmZvPjwvVGltZXJJbmZvPjxPcmRlclRpbWVzPjwvT3JkZXJUaW1lcz48VHJhbnNmZXJUeXBlPjA8L1RyYW5zZmVyVHlwZT48Q1JGbGFnPkM8L0NSRmxhZz48TWVzc2FnZU5vdGlmeT48L01lc3NhZ2VOb3RpZnk+PE1vYmlsZT48L01vYmlsZT48UGF5ZXJBY05hbWU+5a2U5b635byfPC9QYXllckFjTmFtZT48TW9iaWxlUGhvbmU+PC9Nb2JpbGVQaG9uZT48Q2hlY2tGbGFnPjwvQ2hlY2tGbGFnPjxDZXJ0QmFzZTY0PjwvQ2VydEJhc2U2ND48L0ZpZWxkcz48L1NpZ25EYXRhPl9QRVNpZ25UaW1lc3RhbXA9MTQ0MTA5OTEyNTExNw==");
		byte[] signed = Base64.decode(
				"KOm35r8+TCfxNunwYr392YLMUJGNDxWIjkdDoR1V0mkdlFW2fg0/EDDKZyq8CsY+hCLCrlscJl5Y3E+O2N9nmw==");
		byte[] certbs = Base64.decode(
				"MIICPDCCAeCgAwIBAgIFEAE4Y3MwDAYIKoEcz1UBg3UFADBcMQswCQYDVQQGEwJDTjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRswGQYDVQQDDBJDRkNBIFRFU1QgU00yIE9DQTEwHhcNMTUwNzA5MDEzOTA4WhcNMTUxMDA5MDEzOTA4WjBfMQswCQYDVQQGEwJDTjENMAsGA1UECgwET0NBMTEPMA0GA1UECwwGVFBDLVMzMRUwEwYDVQQLDAxJbmRpdmlkdWFsLTMxGTAXBgNVBAMMEDk2MDE2NTAxMDAwMDA3MzQwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASqu5wNTsNPUtxVyta32rucD+lhBxxYC53KryX28OGBPIuPwP1qpce9nNOu7bWgxVn6TH19FmFTWM66yY0nrprlo4GJMIGGMB8GA1UdIwQYMBaAFGv+GNqPQjqmuG2zLoiDOjSiwTDhMDcGA1UdHwQwMC4wLKAqoCiGJmh0dHA6Ly91Y3JsLmNmY2EuY29tLmNuL1NNMi9jcmw4ODAuY3JsMAsGA1UdDwQEAwIDyDAdBgNVHQ4EFgQUnhiEC3hoJll1+LE3+q0PYWpYZ+EwDAYIKoEcz1UBg3UFAANIADBFAiA2ViE9E0V0KPXGSjz2HC6JUL5QQZlgcB6yoQ7/5diqlwIhAJhvK/5jk/VXR7Mo297SaIZ7XlPir7Ldb9Fjzzn23o4m");
		// Requests the X.509 factory from one named provider, so getInstance throws
		// NoSuchProviderException when that provider is not registered with the JCA.
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
		// Unlike the RSA tests, this certificate is parsed from decoded DER bytes through the
		// standard CertificateFactory API.
		X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certbs));

		// Same four-argument form as testSM2PublicKeyVerify2, but with a certificate in place of a
		// bare public key.
		NetSignAgent.rawVerify(plainText, signed, null, cert);

		System.out.println("verify ok");

	}

	/**
	 * A round trip in which the verify step consumes the signing step's output, so the two calls
	 * must run in this order.
	 */
	private static void testDetached() throws Exception {
		// 文本数据
		byte[] plainText = "11111111".getBytes();
		// 我的证书
		NetSignResult result = NetSignAgent.detachedSignature(plainText, "CN=5year,O=syn080924,C=cn", null, false);
		// The Base64 signature is read back from the result under the "Base64_Signed_Text" key.
		String signed = result.getStringResult("Base64_Signed_Text");
		ConsoleLogger.logString(signed);
		// The same plaintext is passed again because a detached signature is verified against
		// separately supplied content.
		result = NetSignAgent.detachedVerify(plainText, signed, null, false);
		// The signer's subject is read from the verify result under "Sign_Subject".
		System.out.println("subject:" + result.getStringResult("Sign_Subject"));
	}

	/**
	 * Checks an RSA signature step by step: it decrypts the signature with the certificate's
	 * public key to expose the signed block, hashes the plaintext so the two can be compared in
	 * the log, then runs the agent's own raw verification.
	 */
	private static void verify(String signed) throws Exception {
		signed = "lD4D7Wr9GFNg8yhdDofq3QXj6DooLag/xeRBARunUvZuIq2QIlIHpS3hyJpRtvv1bB+kh0YwUeKbThGGhumO2vkTpwlH0QFQq2RzXXB8Io2AOXITfJDxgoKoDD7LCEfmsy1K5xTL84Q3z+MgQtPRlj1DpvjQBo6M1JU5JiXF6GvFHCTBZBgmEV5vPGp3hXx8VSGH9eXd9HqFpaaVboTJ3rOxxK1N/2s8Y334u1BAh4Rq52wN1Ue6YoIrbBIuuLfmu4hi4Ts1rvN8v2gaSCMvYAu6sFJgjybT5wM+Dsx43wtBeFloAX7P/vYsvegholjB2t183txapP919GZBJbuscA==";
		// Base64 text passed to generateCertificate as bytes without local decoding, as in
		// testRawVerify1.
		String certStr = "MIID+TCCAuGgAwIBAgIFEAAyBXkwDQYJKoZIhvcNAQEFBQAwGzELMAkGA1UEBhMCQ04xDDAKBgNVBAoTA0JPQzAeFw0xMzA5MjkwOTE3MDRaFw0xNDA5MjkwOTE3MDRaMF8xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKEwRPQ0ExMQ8wDQYDVQQLEwZUUEMtUzMxFTATBgNVBAsTDEluZGl2aWR1YWwtMTEZMBcGA1UEAxMQOTYzMTIwMzIwMDAwMDA0MjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALZA5aGT3KJdYWukqEmsZcQP0UTZFDRBEBhd6R7ey1eIBG3FG/NDNstx6U9T06S1/Gq0YDdKgbaYRjcrAx/iD6OZRkT06EhRd7f3eAogJOZIK3G1Fq2HTwRxaJ8KL19/T9eE0SM9ywT4dzcGeU90BvS/qRzIh9CY0WI57fZ0Cc/h3oLt+80r/AWYhavfVw5BTmbBol2AC93CtOh+3CH3/Mm/HsNNBOIA22rI+ldcnlr/RwAWcZ4KzIWu/ba9Y+HqGxzDR/TYSsvBjEBFQ21FxtZLPVrLCaN3C/FsDJ2mBGl2/Ayni68phmAJnb27OMSo+lb7tt8Y2QyhUP5iKwpRw20CAwEAAaOB/zCB/DAfBgNVHSMEGDAWgBTPcJ1h6518Lrj3ywJA9wmd/jN0gDBIBgNVHSAEQTA/MD0GCGCBHIbvKgEBMDEwLwYIKwYBBQUHAgEWI2h0dHA6Ly93d3cuY2ZjYS5jb20uY24vdXMvdXMtMTQuaHRtMDcGA1UdHwQwMC4wLKAqoCiGJmh0dHA6Ly91Y3JsLmNmY2EuY29tLmNuL1JTQS9jcmw0NzkuY3JsMAsGA1UdDwQEAwID6DAVBgkqgRyGoSAEAQcECAwGVFBDMi4wMB0GA1UdDgQWBBTELd5quCQXdPxzLSnCij7c7z6+uDATBgNVHSUEDDAKBggrBgEFBQcDAjANBgkqhkiG9w0BAQUFAAOCAQEAqewlzWc99UYGbCOwig8wQHSkEOjsjbGWfjiew81Z69VQpUj+8garVTXeSYgVnAAR54+SmvPHSvJCvIG/r/QmRCnWLeVh0dOPn1Ep96AFUWSw9A7ZtQc3MhCbM04RAnn6OKHmMHLhcISLnsUjzF6aEsINsDpEGor4CZU/NSmksqJn3hiCs+6lDYJ9VgczgG8pIBIIlFF0D4bz6dYYW1gWEMeLFCce5x7mTKL5bDhmr/JjmWTPAY4K33UyQJEWGs2DmodmoYhF7L4Z4PBRCi5U/G/76lm7HTc6+RIOooZFwnQ2vqsh+8dgcr3v+vbsj/qVAz+9kPnEpFjVmlvKdPRT4g==";
		String plainStr = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0idXRmLTgiPz48U2lnbkRhdGE+PFRyYWRlVHlwZSBuYW1lPSLot6jooYzovazotKY6ICI+VHJhbnNmZXI8L1RyYWRlVHlwZT48VGltZXN0YW1wPjEzODEyODI2NzExMjU8L1RpbWVzdGFtcD48RmllbGRzPjxQYXllckFjTm8+OTQwMDc0MDMwMDAwMDAzODQzPC9QYXllckFjTm8+PFBheWVyU3ViQWNTZXE+MTAxPC9QYXllclN1YkFjU2VxPjxQYXllckN1cnJlbmN5PkNOWTwvUGF5ZXJDdXJyZW5jeT48UGF5ZWVBY05vIG5hbWU9IuaUtuasvui0puWPtzogIj45NDAwNzQwMTAwMDA2NDI0NDwvUGF5ZWVBY05vPjxQYXllZUFjTmFtZSBuYW1lPSLmlLbmrL7kurrlp5PlkI06ICI+U1M8L1BheWVlQWNOYW1lPjxQYXllZUJhbmtJZD4xMDU8L1BheWVlQmFua0lkPjxQYXllZUJhbmtOYW1lPuS4reWbveW7uuiuvumTtuihjDwvUGF5ZWVCYW5rTmFtZT48UGF5ZWVBZGRyPuS4reWbveW7uuiuvumTtuihjOiCoeS7veaciemZkOWFrOWPuOS4iua1t+S4nOW7uui3r+aUr+ihjDwvUGF5ZWVBZGRyPjxVbmlvbkRlcHRJZD4xMDUyOTAwNDEwOTk8L1VuaW9uRGVwdElkPjxQYXllZUNsZWFyQmFua0lkPjEwNTI5MDAyODAwNTwvUGF5ZWVDbGVhckJhbmtJZD48UHJvdmluY2VDb2RlPjMxPC9Qcm92aW5jZUNvZGU+PENpdHlDb2RlPjI5MDA8L0NpdHlDb2RlPjxBbW91bnQgbmFtZT0i5Lqk5piT6YeR6aKdOiAiPjEuMzY8L0Ftb3VudD48UmVtYXJrPuW+gOadpeasvjwvUmVtYXJrPjxSZW1hcmtNb2RlPjA8L1JlbWFya01vZGU+PFByb3ZpbmNlTmFtZT7kuIrmtbfluII8L1Byb3ZpbmNlTmFtZT48Q2l0eU5hbWU+5LiK5rW35biCPC9DaXR5TmFtZT48VGltZXJUeXBlPjwvVGltZXJUeXBlPjxCZWdpbkRhdGU+PC9CZWdpbkRhdGU+PFRpbWVyRnJlcT48L1RpbWVyRnJlcT48VGltZXJSdWxlPjwvVGltZXJSdWxlPjxPcmRlclRpbWVzPjwvT3JkZXJUaW1lcz48VHJhbnNmZXJUeXBlPjA8L1RyYW5zZmVyVHlwZT48UHJpb3JpdHk+MDwvUHJpb3JpdHk+PEViYW5rVHJzUGFzc3dvcmQ+PC9FYmFua1Ryc1Bhc3N3b3JkPjxQYXllckFjTmFtZT7pmYjlhbQqKioqKio8L1BheWVyQWNOYW1lPjxGZWU+MC4wMDAwPC9GZWU+PFNlcnZpY2VGZWU+PC9TZXJ2aWNlRmVlPjxQb3N0YWdlPjwvUG9zdGFnZT48UGF5ZXJCYW5rQWNUeXBlPkcxPC9QYXllckJhbmtBY1R5cGU+PGFkZFBheWVlQm9va1JhZD48L2FkZFBheWVlQm9va1JhZD48UGF5ZWVNb2JpbGU+MTUyMzIzMjMyMzI8L1BheWVlTW9iaWxlPjxub3RpZnlQYXllZU1vYmlsZVBob25lPjA8L25vdGlmeVBheWVlTW9iaWxlUGhvbmU+PEF0dGFjaEluZm8+PC9BdHRhY2hJbmZvPjxBdXRoVHlwZT4zPC9BdXRoVHlwZT48YmVnaW5Ib3VyPjwvYmVnaW5Ib3VyPjxiZWdpbk1pbj48L2JlZ2luTWluPjxEVGltZXJGcmVxPjwvRFRpbWVyRnJlcT48TWRhdGU+PC9NZGF0ZT48TVRUaW1lckZyZXFzPjwvTVRUaW1lckZyZXFzPjxDU0lJU2lnbmF0dXJlPjwvQ1NJSVNpZ25hdHVyZT48L0ZpZWxkcz48L1NpZ25EYXRhPg==";
		// The plaintext is decoded to binary here, while the signature string stays encoded until
		// it reaches the cipher and rawVerify.
		byte[] plain = Base64.decode(plainStr);
		X509Certificate cert = NetSignAgent.generateCertificate(certStr.getBytes());

		// With PKCS1Padding, decrypting under a public key reverses the private-key operation of
		// an RSA signature, so the output is the content the signer placed in the block rather
		// than a plaintext message.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
		// doFinal throws BadPaddingException if the signature does not match this key or is
		// malformed, which stops the method before rawVerify runs.
		byte[] dersa = c.doFinal(Base64.decode(signed));
		ConsoleLogger.logBinary("decode rsa", dersa);

		// In a PKCS#1 v1.5 signature the digest sits at the end of the decrypted block, so
		// comparing this log with the previous one shows whether the hash algorithm and data
		// match.
		MessageDigest md = MessageDigest.getInstance("SHA256");
		byte[] dig = md.digest(plain);
		ConsoleLogger.logBinary("dig", dig);

		// Takes the decoded plaintext and the still-encoded signature, with the digest name in the
		// same position as in testRawVerify3.
		NetSignAgent.rawVerify(plain, signed, "SHA256", null, cert);
		System.out.println("verify ok");
	}

	/**
	 * Signs the ASCII bytes of "1234567890" with the certificate named by the DN and returns the
	 * Base64 signature; this is the same data and DN the raw verify tests use.
	 */
	private static String testSign() throws Exception {
		NetSignResult nsr = NetSignAgent.rawSignature("1234567890".getBytes(),
				"C=cn,O=INFOSEC Technologies RSA,CN=10year_2048", "SHA256", false);

		String signed = nsr.getStringResult("Base64_Signed_Text");
		System.out.println(signed);
		// Fully qualified because the simple name Base64 already refers to the imported encoder
		// class; the decoded bytes are logged to show the binary signature.
		ConsoleLogger.logBinary("signed", cn.com.brivotia.netsign.crypto.util.Base64.decode(signed));
		// Returning the string lets a caller pass it to a verify routine.
		return signed;
	}

	/**
	 * Builds the public key and the inputs from random bytes, so every run drives the call with
	 * different input.
	 */
	private static void testVerify() throws Exception {

		Random ran = new Random();
		// The same 64 bytes serve at once as key material, data and signature.
		byte[] bs = new byte[64];
		// The Random is constructed without a seed, so the bytes cannot be reproduced across runs.
		ran.nextBytes(bs);

		JCESM2PublicKey pubk = new JCESM2PublicKey(bs);
		NetSignAgent.rawVerify(bs, bs, null, pubk);
	}
}
