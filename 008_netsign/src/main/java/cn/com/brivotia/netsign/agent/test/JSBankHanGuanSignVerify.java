/*
 * Initializes the NetSign agent from a properties file and loads two Base64 certificates into
 * static public keys while the class loads. Callers then use sign to get a Base64 raw signature
 * under a signer DN, and verify to check data against one of the loaded keys. A failure in either
 * loading step throws a RuntimeException, so class initialization fails and no method can be
 * called.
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

	/**
	 * Set once in the static block from the trans certificate, and left null if that block throws
	 * first.
	 */
	public static PublicKey TRANS_VERIFY_KEY;

	private static final String TRANS_VERIFY_CERT_B64 = "xxxx";

	public static final String OPERATION_SIGN_DN = "456";

	public static PublicKey OPERATION_VERIFY_KEY;
	private static final String OPERATION_VERIFY_CERT_B64 = "xxxx";

	static{
		try{
			// Runs before any certificate is parsed, so a failure here stops class loading before
			// either key is set.
			NetSignAgent.initialize("/etc/netsignagent.properties");
		}catch(NetSignAgentException nsae)
		{
			nsae.printStackTrace();
			throw new RuntimeException("Init infosec netsignagent failed");
		}

		try{

			// The Base64 certificate text is passed to the agent as raw bytes, and its subject DN
			// is printed for checking.
			X509Certificate cert = NetSignAgent.generateCertificate(TRANS_VERIFY_CERT_B64.getBytes());
			System.out.println(new StringBuffer().append("Certificate for trans verify ")
					.append(cert.getSubjectDN()).toString());
			TRANS_VERIFY_KEY = cert.getPublicKey();

			cert = NetSignAgent.generateCertificate(OPERATION_VERIFY_CERT_B64.getBytes());
			System.out.println(new StringBuffer().append("Certificate for operation verify ")
					.append(cert.getSubjectDN()).toString());
			OPERATION_VERIFY_KEY = cert.getPublicKey();
		}catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException("Init verify certificate failed");
		}	
	}

	public static String sign(byte[] plainText,String signerKeyDN)throws NetSignAgentException, ServerProcessException{
		NetSignResult res = NetSignAgent.rawSignature(plainText, signerKeyDN, false);
		// The signature is read from the result by the key "Base64_Signed_Text".
		return res.getStringResult("Base64_Signed_Text");
	}

	public static void verify(byte[] plainText, String signedText, PublicKey key)throws NetSignAgentException, ServerProcessException{
		// Returns nothing, so callers see the outcome only through what rawVerify throws.
		NetSignAgent.rawVerify(plainText, signedText, null, key);
	}
}
