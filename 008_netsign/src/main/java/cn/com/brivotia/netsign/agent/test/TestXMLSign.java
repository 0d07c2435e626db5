/*
 * Exercises XML signing and verification through NetSignAgent: enveloped, enveloping and ChinaPort
 * signing, plus verifying signed documents. Each test reads XML bytes from a file and calls the
 * agent with a certificate subject and, where needed, a digest name and canonicalization URI. It
 * then prints or writes the Base64_Signed_Text result. init must run first to load the agent
 * configuration; main calls it, then runs the ChinaPort and UTF-8 tests.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.XMLVerifyResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TestXMLSign {

	public static void init() {
		try {
			NetSignAgent.initialize("D:\\WORK\\myjava\\exampleco\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testUTF8() throws Exception{
		String signCert = "CN=rsa1024withpfx,O=Exampleco RSA,C=cn";
		FileInputStream in = new FileInputStream("D:\\TEMP\\jtb\\______UTF-8 XML__.TXT");
		byte[] xml = new byte[in.available()];
		in.read(xml);
		// The URI names W3C exclusive canonicalization; the digest is spelled SHA256 here but
		// sha256 in testSign.
		NetSignResult result = NetSignAgent.XMLEnvelopedSign(xml, false, signCert, null,"SHA256", "http://www.w3.org/2001/10/xml-exc-c14n#");
		xml = result.getByteArrayResult("Base64_Signed_Text") ;
		System.out.println(new String(xml));
		FileOutputStream out = new FileOutputStream("D:\\TEMP\\jtb\\______UTF-8 XML__.signed.TXT");
		out.write(xml);
		out.flush();
	}
	
	public static void testJTBVerify() throws Exception{
		FileInputStream in = new FileInputStream("D:\\TEMP\\海关\\CEB311Message.xml");
		byte[] bs = new byte[in.available()];
		in.read(bs);
		// Each element is cast to XMLVerifyResult and printed; a null list prints nothing.
		ArrayList results = NetSignAgent.XMLSignatureVerify(bs, false,false);
		if(results!=null)
		for(int i=0;i<results.size();i++){
			XMLVerifyResult xvr = (XMLVerifyResult)results.get(i);
			System.out.println(xvr.toString());
		}
	}
	
	public static void testChinaPort() throws Exception{
		FileInputStream in = new FileInputStream("D:\\TEMP\\海关\\海关跨境电商\\002.xml");
		byte[] bs = new byte[in.available()];
		in.read(bs);
		NetSignResult result = NetSignAgent.XMLChinaPortSign(bs, "C=cn,O=rsaRAgw,CN=10year", null, "dd8ef9", true);
		byte[] signed = result.getByteArrayResult("Base64_Signed_Text");
		FileOutputStream out = new FileOutputStream("D:\\TEMP\\海关\\海关跨境电商\\002_signed.xml");
		out.write(signed);
		out.flush();
	}
	
	public static void testSign() {
		File xf = new File("D:\\TEMP\\xmltest\\plain.xml");
		FileInputStream fis = null;
		OutputStream os =null;
		String signCertSubject = "CN=10year_2048,O=Exampleco RSA,C=cn";
		NetSignResult result = null;
		try {
			fis = new FileInputStream(xf);
			byte[] xml = new byte[(int)xf.length()];
			fis.read(xml);
			// Replaces the bytes just read with this inline document, so only the file read itself
			// can fail.
			xml="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><note><to id=\"name1\">George</to><from>John</from><heading>Reminder</heading><body>123Don't forget the meeting!</body></note>".getBytes();
			result = NetSignAgent.XMLEnvelopingSign(xml,  
					false, signCertSubject, null, "sha256", "http://www.w3.org/2001/10/xml-exc-c14n#");
			byte[] sig = result.getByteArrayResult("Base64_Signed_Text") ;
			System.out.println(new String(sig));
			os = new FileOutputStream("D:\\TEMP\\xmltest\\plain.sig.xml");
			os.write(sig);
			
			// Verifies the signature just produced, so signing and verification are checked in one
			// pass.
			ArrayList results = NetSignAgent.XMLSignatureVerify(sig, false, false);
			if(results !=null)
				for(int i=0;i<results.size();i++) {
					XMLVerifyResult xvr = (XMLVerifyResult) results.get(i);
					System.out.println(xvr.toString());
				}
		}
		catch (FileNotFoundException e) {
			// Each checked exception is printed and the method returns normally, after finally
			// closes the output stream and then the input stream.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NetSignAgentException e) {
			e.printStackTrace();
		}
		catch (ServerProcessException e) {
			e.printStackTrace();
		}
		finally {
			if (os!=null) {
				try {
					os.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis!=null) {
				try {
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		// Must precede the tests so the agent is configured before any signing call.
		init();
		testChinaPort();
		testUTF8();

	}

}
