/*
 * Checks a raw signature over a locally computed SHA1 digest with NetSignAgent.digestVerify and a
 * certificate loaded from disk. main initializes the agent from a properties file and then calls
 * verify, printing any setup exception. verify hashes "11111111", decodes the fixed Base64
 * signature, builds an X509Certificate through NetSignAgent.generateCertificate, and reports a
 * pass or the error code and message.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

public class TestDigestVerify {

	public static void main(String[] args) {
		try {
			FileInputStream in  = new FileInputStream("E:\\myjava\\infosec\\netsign\\ABC_Agent\\netsignagent.properties");
			PropertyResourceBundle res = new PropertyResourceBundle(in);
			NetSignAgent.initialize(res);
			verify();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private static void verify(){
		
		// digest stays null if the SHA1 step throws, and cert stays null if loading the file
		// fails; each failure is only printed, and digestVerify still runs with whatever values
		// were set.
		byte[] digest=null;
		try {
			MessageDigest dig = MessageDigest.getInstance("SHA1");
			digest = dig.digest("11111111".getBytes());
			// Prints the Base64 digest so it can be compared against the digest the signature was
			// made over.
			System.out.println(Base64.encode(digest));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String signedB64="z85bYDzMADlN7TT3NabTHI18MgaogLeval1+8Lk35Ien/k6LgTrxdCZbGFedRUNdGz6v/ruKzQH1ubW4HxNMFE/ceENXFg5rQ2KAff2PHphNyDHqFNiuy51GZQJBodynWKmPiks0Ygj3lmw3HKu6146qz0eETpbsNa6S6oWVDKY=";
		byte[] signed = Base64.decode(signedB64);
		
		X509Certificate cert =null;
		
		try{
			FileInputStream in = new FileInputStream("d:/temp/5yearb64.cer");
			// The buffer is sized from available() and filled by one read, then passed to
			// generateCertificate as the whole certificate encoding.
			byte[] bs = new byte[in.available()];
			in.read(bs);
			cert = NetSignAgent.generateCertificate(bs);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			NetSignAgent.digestVerify(digest,signed, cert);
			System.out.println("verify passed");
		}catch(NetSignAgentException e){
			System.out.println("errorCode:"+e.getErrorCode());
			System.out.println("errorMessage:"+e.getMessage());
		}catch(ServerProcessException e){
			System.out.println("errorCode:"+e.getErrorCode());
			System.out.println("errorMessage:"+e.getMessage());
		}
		
	}

}
