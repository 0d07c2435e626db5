/*
 * Initializes NetSignAgent from a properties file, asks the server to sign "1234567890" with
 * rawSignature, and then checks a signature against a fixed certificate. The check is done twice:
 * locally, by RSA-decrypting the signature and computing the SHA-1 digest of the same text, and
 * through NetSignAgent.rawVerify. Any exception ends the run with a printed stack trace.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.util.encoders.Base64;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

import javax.crypto.Cipher;

public class TestRAWVerify {
	public static void main(String[] args) {
		try{
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\IAFW_NetSignAgent\\netsignagent.properties");
			PropertyResourceBundle res = new PropertyResourceBundle(in);
			NetSignAgent.initialize(res);

			String signed = testSign();
			verify(signed);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void verify(String signed) throws Exception{
		// The argument is replaced by a fixed Base64 signature, so the checks below run on this
		// value rather than on what testSign returned.
		signed = "lJwxMSdvUMsB140+++TksxEW7nXBmfSQGKaEkoioxJ4YOc/Z+4z1KliWlGYbLoKPeA0fzwwLVCaMvZZezAfnXUwGCtMh9vySvrd6Txa3v6cWHW+e7llvqZEM+Ab3EqEqM53Yklh9nbSCtqztsgkBcDJZIrM4E6jieywE+pONws0=";
		String certStr = "MIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOTI0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMcn7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl++DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXTcdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswSTBHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCLd221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1BQSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfFTKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F+w==";
		// The certificate is passed as the bytes of its Base64 text.
		X509Certificate cert = NetSignAgent.generateCertificate(certStr.getBytes());
		
		//测试签名结果
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
		// The signature is Base64-decoded and then decrypted with the certificate's public key.
		// The resulting block is logged next to the SHA-1 digest of "1234567890" so the two can be
		// compared by eye.
		byte[] dersa = c.doFinal(Base64.decode(signed));
		ConsoleLogger.logBinary("decode rsa", dersa);
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] dig = md.digest("1234567890".getBytes());
		ConsoleLogger.logBinary("dig", dig);
		// Both null arguments are passed through, and "verify ok" prints only if rawVerify returns
		// without throwing.
		NetSignAgent.rawVerify("1234567890".getBytes(), signed, null, null, cert);
		System.out.println("verify ok");
	}
	
	private static String testSign() throws Exception{
		NetSignResult nsr = NetSignAgent.rawSignature("1234567890".getBytes(), null, false);
		// The server's signature is read from the "Base64_Signed_Text" entry, logged, and returned
		// as text.
		String signed = nsr.getStringResult("Base64_Signed_Text");
		ConsoleLogger.logString(signed);
		return signed;
	}
}
