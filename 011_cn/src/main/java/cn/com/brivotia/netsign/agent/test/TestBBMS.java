/*
 * Exercises a remote signature service through ISignatureServiceImpl. It signs a fixed message
 * with a named certificate and verifies the result, once with the p7 pair of calls and once with
 * the p1 pair. Each step checks its result, and on failure prints the service's return code and
 * leaves that test early. testP1Sign still runs after testP7Sign fails, because the early return
 * leaves only that method.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.jalsara.bbms.common.X509CertInfo;
import cn.com.brivotia.netsign.agent.ISignatureServiceImpl;

public class TestBBMS {

	/**
	 * Server endpoint and password shared by every sign and verify call.
	 */
	private static String ip = "10.20.89.240";
	private static int port = 10001;
	private static String passwd = "PASSWORD_PLACEHOLDER";
	
	public static void main(String[] args) {
		testP7Sign();
		testP1Sign();
	}
	
	private static void testP7Sign(){
		String certname = "C=cn,O=rsaRAgw,CN=10year";
		String plainText = "11111111";
		
		ISignatureServiceImpl infosig = new ISignatureServiceImpl();
		
		// A null result means failure, and the reason is then available only from getReturnCode on
		// this same instance. Each test builds its own instance, so the code printed reflects that
		// test's last call.
		String p7 = infosig.p7SignMsg(plainText.getBytes(), certname, passwd, ip, port);
		if(p7==null){
			System.out.println("return code:"+infosig.getReturnCode());
			return;
		}
		System.out.println("p7sign successed");
		System.out.println("signed text:\n"+p7);
		
		// The verify call takes the password last, after ip and port, unlike the sign call. A null
		// X509CertInfo marks failure; otherwise its body bytes are printed as text.
		X509CertInfo ci = infosig.p7VerifySignMsg(plainText.getBytes(), p7, ip, port, passwd);
		if(ci==null){
			System.out.println("return code:"+infosig.getReturnCode());
			return;
		}
		System.out.println("p7verify successed");
		System.out.println("cert:\n"+new String(ci.getBody()));

	}
	
	private static void testP1Sign(){
		String certname = "C=cn,O=rsaRAgw,CN=10year";
		String plainText = "11111111";
		
		ISignatureServiceImpl infosig = new ISignatureServiceImpl();
		
		String p7 = infosig.p1SignMsg(plainText.getBytes(), certname, passwd, ip, port);
		if(p7==null){
			System.out.println("return code:"+infosig.getReturnCode());
			return;
		}
		System.out.println("p1sign successed");
		System.out.println("signed text:\n"+p7);
		
		// Verification needs the same plain bytes and certificate name, with the null argument
		// passed as given. A false result marks failure.
		boolean ret = infosig.p1VerifySignMsg(plainText.getBytes(), p7, certname, null, ip, port, passwd);
		if(!ret){
			System.out.println("return code:"+infosig.getReturnCode());
			return;
		}
		System.out.println("p1verify successed");
	}
}
