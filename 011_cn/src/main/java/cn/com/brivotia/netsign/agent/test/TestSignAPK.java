/*
 * Signs an APK file. The static block configures `NetSignAgent` from a properties path when the
 * class loads, before `main`. The method then streams the input APK into a new signed APK file,
 * using the certificate selected by DN, the SHA1 digest and a password. `testSignAPK` makes the
 * same `APKExtSign` call as `testExtSignAPK`.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;

import java.io.File;
import java.io.FileOutputStream;

public class TestSignAPK {

	static{
		try {
			NetSignAgent.initialize("D:\\WORK\\myjava\\sampleorg\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception{
		
		testExtSignAPK();
	}

	private static void testExtSignAPK() throws Exception {
		File f = new File("D:\\TEMP\\testapk\\123\\sampleapp-1.1.26-20180322.apk");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream("D:\\TEMP\\testapk\\123\\sampleapp-1.1.26-20180322.signed.apk");
			String signcertdn = "C=cn,O=Sample Org RSA,CN=rsa2048withpfx";
			NetSignAgent.APKExtSign(f, out, signcertdn, "SHA1", "APK_SIGN_PASSWORD");
		} finally {
			try {
				if(out!=null) {
					out.close();
				}
			}catch(Exception e) {}
		}
	}
	private static void testSignAPK() throws Exception {
		File f = new File("D:\\TEMP\\testapk\\123\\sampleapp-1.1.26-20180322.apk");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream("D:\\TEMP\\testapk\\123\\sampleapp-1.1.26-20180322.signed.apk");
			String signcertdn = "C=cn,O=Sample Org RSA,CN=rsa2048withpfx";
			NetSignAgent.APKExtSign(f, out, signcertdn, "SHA1", "APK_SIGN_PASSWORD");
		} finally {
			try {
				if(out!=null) {
					out.close();
				}
			}catch(Exception e) {}
		}
	}
}
