/*
 * Sets up a signing agent and an X.509 certificate from local files, then offers two manual
 * checks. init configures the agent from a properties bundle and loads the certificate into a
 * static field. testWeekAlg uses that certificate to build an envelope with the RC2 algorithm,
 * then decrypts it by subject name. testGetCert extracts and prints the certificate carried in an
 * embedded Base64 signed message. main runs only init, and the envelope check depends on init
 * having stored the certificate first.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.NetSignResult;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

public class Test {

	/**
	 * Stays null if init has not run or failed before reaching the certificate load.
	 */
	static X509Certificate cert;

	public static void main(String[] args) {

		init();
	}

	public static void init() {

		try {
			FileInputStream in = new FileInputStream(
					"D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			// The agent is configured before the certificate file is opened, so a failure here
			// also leaves cert null.
			NetSignAgent.initialize(prb);

			FileInputStream certin = new FileInputStream("D:\\WORK\\myjava\\infosec\\certs\\cert\\enccert\\5year.cer");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The cast holds because the factory was requested for the X.509 type.
			cert = (X509Certificate) cf.generateCertificate(certin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void testWeekAlg() {

		try {
			NetSignResult result = null;
			result = NetSignAgent.makeEnvelope(cert, "RC2", "11111111".getBytes());

			String enced = result.getStringResult("Base64_Enveloped_Text");
			// Decryption picks the key by subject name, which must match the certificate that
			// sealed the envelope; the decrypted result is not kept or checked.
			NetSignAgent.decryptEnvelope(enced, "C=cn,O=syn080924,CN=5year");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void testGetCert() {
		String signed = "MIIEKAYJKoZIhvcNAQcCoIIEGTCCBBUCAQExCzAJBgUrDgMCGgUAMBIGCSqGSIb3DQEHAaAFBAMxMjOgggMHMIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOTI0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMcn7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl++DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXTcdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswSTBHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCLd221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1BQSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfFTKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F+zGB4zCB4AIBATA+MDYxCzAJBgNVBAYTAmNuMRIwEAYDVQQKEwlzeW4wODA5MjQxEzARBgNVBAMTCnJvb3QwODA5MjQCBEuSATgwCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAASBgI7VWe+evh414d/LgSwvfgMZW+pYWvHMtNt3Bu6mQOt0dWuVW/MLJz3pX159C32Ibs1gdZbNejJyJxdthVHJHX/f7y+jCwcqJdbF5NLHPwc50bbeRddNjhzgnlGBtEKqAvu2GwRpfnL0K20BFUmJzbkOjbdvt/h4knJ6QAh5qlGe";
		// Reads the certificate out of the signed data, then prints its subject in its default
		// string form.
		X509Certificate cert = NetSignAgentUtil.getCertificateFromP7(signed);
		System.out.println(cert.getSubjectDN().toString());
	}

}
