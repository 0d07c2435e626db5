/*
 * Loads the agent configuration and parses an embedded Base64 certificate into a shared static
 * field. It then asks NetSignAgent.generateRandom, with a length argument of 32, to produce a
 * random value tied to that certificate. A SecurityRandom holder carries the outputs onward: its
 * envelope is printed, decrypted back to plain text and passed to rewarpEnvelope with another DN.
 * main sets cert before calling test1, which dereferences it.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.SecurityRandom;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

public class TestGenRandom {
	/**
	 * Null until main parses the embedded certificate; test1 passes both this certificate and its
	 * public key to generateRandom.
	 */
	private static X509Certificate cert = null;
	
	public static void main(String[] args){
		try {
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
			PropertyResourceBundle res = new PropertyResourceBundle(in);
			NetSignAgent.initialize(res);
			String certb64 = "MIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOTI0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMcn7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl++DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXTcdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswSTBHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCLd221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1BQSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfFTKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F+w==";
			cert = NetSignAgent.generateCertificate(certb64.getBytes());
			test1();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void test1() throws Exception {
		System.out.println("-----------------gen random----------------------");
		SecurityRandom srans = new SecurityRandom();
		String certdn = "CN=5year,O=syn080924,C=cn";
		// The results come back through srans rather than a return value: the raw random bytes
		// plus envelope and cipher forms, read through the getters below.
		NetSignAgent.generateRandom(32, null, cert, null, true, cert.getPublicKey(), srans);
		// getRandom can return null, so the raw bytes are logged only when present; the envelope
		// and cipher lines print either way.
		if(srans.getRandom() != null){
			byte[] ran = srans.getRandom();
			ConsoleLogger.logBinary("rans", ran);
		}
		System.out.println("env:" + srans.getRandomEnvelopeB64());
		System.out.println("cipher:" + srans.getRandomCipherB64());
		System.out.println("-----------------decrypt env----------------------");
		// decryptEnvelope is given the Base64 envelope with a null DN.
		NetSignResult ret = NetSignAgent.decryptEnvelope(srans.getRandomEnvelopeB64(), null);
		System.out.println(new String(ret.getByteArrayResult("Byte_Array_Plain_Text")));
		System.out.println("-----------------rewarp env----------------------");
		// rewarpEnvelope takes the envelope from getRandomEnvelope rather than the Base64 getter,
		// with certdn as the second argument and null for the last three.
		ret = NetSignAgent.rewarpEnvelope(srans.getRandomEnvelope(), certdn, null, null, null);
		System.out.println(ret.getStringResult("Base64_Enveloped_Text"));
	}
}
