/*
 * Exercises an SHZN file encrypt and decrypt round trip through NetSignAgent. The static
 * initializer configures the agent from a properties file when the class loads. main then encrypts
 * a plain file into a cipher file, and decrypts that same cipher file into a second plain file.
 * Both steps print success or failure, and failures go to handleException.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

public class TestSHZN {
	//初始化函数，在此设置NetSignAgent.initialize()函数中的配置文件路径
	static{
		try {
			NetSignAgent.initialize("D:\\WORK\\myjava\\exampleco\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		testEncrypt();
		testDecrypt();
	}

	public static void testEncrypt() {

		String plainFile = "D:\\temp\\1.pdf";
		String cipherFile = "D:\\temp\\1.pdf.cipher";
		String encCertID = "12345678";		
		try {
			NetSignAgent.SHZNFileEncrypt(plainFile,cipherFile,encCertID);
			System.out.println("encrypt successed.");
		}catch(Exception e){
			System.out.println("encrypt failed.");
			handleException(e);
		}

	}
	public static void testDecrypt() {
		String plainFile = "D:\\temp\\2.pdf";
		String cipherFile = "D:\\temp\\1.pdf.cipher";

		try {
			// Reads the cipher file written by testEncrypt, so it relies on that step having
			// succeeded first.
			NetSignAgent.SHZNFileDecrypt(cipherFile,plainFile);
			System.out.println("decrypt successed.");
		}catch(Exception e){
			System.out.println("decrypt failed.");
			handleException(e);
		}
	}

	private static void handleException(Exception e) {
		// The two checks are separate ifs; an exception of neither type prints only the caller's
		// failure line.
		if(e instanceof NetSignAgentException) {
			NetSignAgentException se = (NetSignAgentException)e;
			System.out.println("errorcode="+se.getErrorCode());
			System.out.println("errormsg="+se.getMessage());

		}
		if(e instanceof ServerProcessException) {
			ServerProcessException se = (ServerProcessException)e;
			System.out.println("errorcode="+se.getErrorCode());
			System.out.println("errormsg="+se.getMessage());
		}
	}
	
	/**
	 * Starts eight threads that all encrypt the same plain file, each to a cipher file named by
	 * its index, e.g. i=3 writes D:\3.pdf.cipher.
	 */
	private static void testParallel(){
		int tc=8;
		TestSHZN test = new TestSHZN();
		for (int i=0;i<tc;i++){
			Thread t = new Thread(test.getEncrypt(i));
			t.start();
		}
	}
	private Encrypt getEncrypt(int i){
		return new Encrypt(i);
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing TestSHZN; testParallel creates
	 * one and builds workers through getEncrypt.
	 */
	public class Encrypt implements Runnable {
		private int i;
		public Encrypt(int i){
			this.i=i;
		}
		public void run() {
			String plainFile = "D:\\1.pdf";
			String cipherFile = "D:\\"+i+".pdf.cipher";
			String encCertID = "CN=5year,O=syn080924,C=cn";
			try {
				NetSignAgent.SHZNFileEncrypt(plainFile,cipherFile,encCertID);
				System.out.println("encrypt successed.");
			}catch(Exception e){
				System.out.println("encrypt failed.");
				handleException(e);
			}

		}//end run
	}

}
