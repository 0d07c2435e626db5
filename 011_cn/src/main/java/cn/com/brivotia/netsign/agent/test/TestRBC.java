/*
 * Reads a certificate file into bytes, parses it into an X509Certificate, then connects an
 * RBCAgent and uploads the certificate under an identifier, printing the integer result.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.RBCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;

public class TestRBC {

	public static void main(String[] args) throws Exception {
		testUploadCert();
	}
	
	
	private static void testUploadCert() throws Exception{
		File f = new File("D:\\TEMP\\rbc\\cn=sub1@Q00001@test2048_1,o=infosecb64.cer");
		FileInputStream in = new FileInputStream(f);
		byte[] bs = new byte[in.available()];
		in.read(bs);
		// The raw file bytes go to NetSignAgent.generateCertificate for parsing.
		X509Certificate cert = NetSignAgent.generateCertificate(bs);
		RBCAgent agent = new RBCAgent();
		agent.Connect("192.168.3.249", "10001", "741");
		// The agent is connected on the line above before this upload call.
		int ret = agent.uploadCert("00001", cert);
		System.out.println(ret);
	}

}
