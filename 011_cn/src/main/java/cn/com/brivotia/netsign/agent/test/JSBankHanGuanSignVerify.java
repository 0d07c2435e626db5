/*
 * Signs bytes and checks signatures through a signing agent. The static initializer configures the
 * agent from a properties file, then builds two certificates from Base64 text and keeps only their
 * public keys in static fields. Callers sign bytes under a subject name with sign, then check the
 * returned Base64 signature with verify, passing one of the two keys. The class cannot be loaded
 * unless both setup steps succeed.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class JSBankHanGuanSignVerify {

	public static final String TRANS_SIGN_DN = "123";
	public static final String OPERATION_SIGN_DN = "456";

	public static PublicKey TRANS_VERIFY_KEY;
	private static final String TRANS_VERIFY_CERT_B64 = "xxxx";

	public static PublicKey OPERATION_VERIFY_KEY;
	private static final String OPERATION_VERIFY_CERT_B64 = "xxxx";

	static {
		try {
			NetSignAgent.initialize("/etc/netsignagent.properties");
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			// Rethrowing as an unchecked exception makes class loading fail, so later uses get an
			// initialization error instead of reaching an unconfigured agent.
			throw new RuntimeException("Init infosec netsignagent failed");
		}
		try {
			X509Certificate cert = NetSignAgent.generateCertificate(TRANS_VERIFY_CERT_B64.getBytes());
			System.out.println("Certificate for trans verify " + cert.getSubjectDN());
			// Only the public key is kept, and the certificate variable is reused for the second
			// parse.
			TRANS_VERIFY_KEY = cert.getPublicKey();

			cert = NetSignAgent.generateCertificate(OPERATION_VERIFY_CERT_B64.getBytes());
			System.out.println("Certificate for operation verify " + cert.getSubjectDN());
			OPERATION_VERIFY_KEY = cert.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Init verify certificate failed");
		}
	}

	public static String sign(byte[] plainText, String subject) throws NetSignAgentException, ServerProcessException {
		NetSignResult res = NetSignAgent.rawSignature(plainText, subject, false);

		return res.getStringResult("Base64_Signed_Text");
	}

	public static void verify(byte[] plainText, String signedText, PublicKey key) throws NetSignAgentException,
			ServerProcessException {
		// Any value returned by rawVerify is discarded, so this method reports a failed check only
		// through an exception thrown from that call.
		NetSignAgent.rawVerify(plainText, signedText, null, key);
	}

}
