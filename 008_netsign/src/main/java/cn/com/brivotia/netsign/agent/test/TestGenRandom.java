/*
 * Asks NetSignAgent to generate 32 random bytes. The results come back in a SecurityRandom holder:
 * the raw bytes, an envelope and a cipher. The envelope is then decrypted and rewrapped for a DN.
 * main initializes NetSignAgent from a properties file and builds the certificate before calling
 * test1.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.SecurityRandom;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

public class TestGenRandom
{
	/**
	 * Set in main and read in test1. If test1 ran before main assigned it, cert.getPublicKey()
	 * would throw NullPointerException.
	 */
	private static X509Certificate cert = null;

	public static void main(String[] args)
	{
		try
		{
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_" +
					"NetSign\\netsignagent.properties");
			PropertyResourceBundle res = new PropertyResourceBundle(in);
			NetSignAgent.initialize(res);

			String certb64 = "MIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGE"
				+ "wJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOT"
				+ "I0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1"
				+ "UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY2"
				+ "4wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMc"
				+ "n7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl+"
				+ "+DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXT"
				+ "cdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ"
				+ "4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswST"
				+ "BHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQ"
				+ "BgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB"
				+ "0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUF"
				+ "AAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCL"
				+ "d221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5"
				+ "ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1B"
				+ "QSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6"
				+ "XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfF"
				+ "TKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F"
				+ "+w==";

			// The bytes of the Base64 text are passed as they are, not decoded first.
			cert = NetSignAgent.generateCertificate(certb64.getBytes());

			test1();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void test1() throws Exception
	{
		System.out.println("-----------------gen random----------------------");
		SecurityRandom srans = new SecurityRandom();
		String certdn = "CN=5year,O=syn080924,C=cn";
		// Nothing is returned here; outputs are read back from srans. The same certificate is
		// passed twice, along with its public key.
		NetSignAgent.generateRandom(32, null, cert, null, true, cert.getPublicKey(), srans);

		// The raw random is logged only when present. The envelope and cipher are printed either
		// way.
		if (srans.getRandom() != null)
		{
			byte[] ran = srans.getRandom();
			ConsoleLogger.logBinary("rans", ran);
		}
		System.out.println("env:" + srans.getRandomEnvelopeB64());
		System.out.println("cipher:" + srans.getRandomCipherB64());

		System.out.println("-----------------decrypt env----------------------");
		// A null DN is passed, so no recipient certificate is named for this decrypt.
		NetSignResult ret = NetSignAgent.decryptEnvelope(srans.getRandomEnvelopeB64(), null);
		System.out.println(new String(ret.getByteArrayResult("Byte_Array_Plain_Text")));

		System.out.println("-----------------rewarp env----------------------");
		// Rewrapping takes the non-Base64 envelope from getRandomEnvelope and certdn as the target
		// DN. The printed output is Base64.
		ret = NetSignAgent.rewarpEnvelope(srans.getRandomEnvelope(), certdn, null, null, null);
		System.out.println(ret.getStringResult("Base64_Enveloped_Text"));
	}
}
