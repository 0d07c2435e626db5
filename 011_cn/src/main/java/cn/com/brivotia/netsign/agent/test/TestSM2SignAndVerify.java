/*
 * Runs a signing load test. `init` loads the agent settings from a properties file and passes them
 * to `NetSignAgent.initialize`; `main` then calls `test2`. `test2` makes an attached signature
 * over a fixed byte string, using the certificate chosen by subject DN, and verifies the Base64
 * signed text, ten thousand times. `test1` instead makes a CMS attached signature and prints the
 * signer certificate fields taken from the verification result.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

public class TestSM2SignAndVerify {

	public static void main(String[] args) throws Exception {

		init();
		test2();
	}

	private static void init() {
		try {
			
			// The stream is parsed as key=value pairs by `PropertyResourceBundle`, and the bundle
			// carries the settings into `initialize`.
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\sampleorg\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");

			PropertyResourceBundle prb = new PropertyResourceBundle(in);

			NetSignAgent.initialize(prb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void test2() throws Exception {
		String signed = null;
		// Progress is printed every hundred passes: at i = 99 the test `(i + 1) % 100` is zero and
		// 100 is printed.
		for (int i = 0; i < 10000; i++) {
			try {
				NetSignResult result = NetSignAgent.attachedSignature("11111111"
						.getBytes(), "O=sampleorg,CN=perf_sm2test1", null, false);

				// The Base64 signed text is handed to `attachedVerify` as a String.
				signed = result.getStringResult("Base64_Signed_Text");

				result = NetSignAgent.attachedVerify(signed, null, true);

			} catch (Exception e) {
				// Prints whatever `signed` holds. If signing throws on the first pass, that is
				// null; if it throws on a later pass, it is the previous pass's text.
				System.out.println(signed);
				
			}
			if ((i + 1) % 100 == 0) {
				System.out.println(i+1);
			}

		}
	}
	

	/**
	 * The result is read as a byte array and verified through the `byte[]` overload of
	 * `attachedVerify`, not the String one.
	 */
	private static void test1() throws Exception {
		NetSignResult result = NetSignAgent.CMSAttachedSignature("11111111"
				.getBytes(), "CN=testsm2_1,O=sampleorg", null, false);

		byte[] signed = result.getByteArrayResult("Base64_Signed_Text");
		
		ConsoleLogger.logBinary("signed text", signed);
		
		
		
		result = NetSignAgent.attachedVerify(signed, null, true);
		

		System.out.println("ISSUER:"+result.getStringResult("Sign_Issuer_Subject"));
	
		System.out.println("SN:"+result.getStringResult("Sign_Ser_Number"));
	
		System.out.println("DN:"+result.getStringResult("Sign_Subject"));
		
		System.out.println("NotBefore:"+result.getStringResult("Sign_Start_Time"));
		
		System.out.println("NotAfter:"+result.getStringResult("Sign_End_Time"));
		
		// The recovered plain text is turned into a String with the platform default charset.
		System.out.println("Plain Text:"+new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
		
		result.getSignCert();
	}
	
}
