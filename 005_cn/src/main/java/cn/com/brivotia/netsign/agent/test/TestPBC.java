/*
 * Exercises the signing agents against a signing server and checks RSA signatures locally. main
 * registers a JCE provider and then runs only testRAWVerify; the other methods run only if main is
 * changed to call them. The PBCAgent tests build a NetSignService, pass it to PBCAgent.initialize,
 * and only then call PBCAgent's static operations. The two CQNS tests rebuild an RSA public key
 * from a certificate file. They log the RSA-decrypted signature next to a SHA-1 digest of the
 * plain text, then call NetSignAgent.rawVerify.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.crypto.params.RSAKeyParameters;
import cn.com.brivotia.crypto.util.PublicKeyFactory;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.PBCAgent;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class TestPBC {
	
	public static void main(String[] args) {
		// The provider is appended to the end of the JCE provider list before any test runs.
		Security.addProvider(new InfosecProvider());
		testRAWVerify();
	}
	
	private static void test2g(){
		// The debug flag is set before the connection is opened. openSignServer must come before
		// the sign and verify calls, and closeSignServer ends the session once they are done.
		PBCAgent2G agent = new PBCAgent2G();
		agent.isDebug(true);
		agent.openSignServer("192.168.2.150", 40019, "11111111");
		String result = agent.dettachedSign("11111111".getBytes(), null);
		// The same detached signature is checked twice, once by the simple verify and once by the
		// full verify, and both outcomes are printed.
		System.out.println(agent.dettachedVerifySimple("11111111".getBytes(), result));
		System.out.println(agent.dettachedVerify("11111111".getBytes(), result));
		agent.closeSignServer();
	}

	private static void testGenBrondMsg() {
		try{
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, "1");
			// PBCAgent is initialized with an array holding a single service, and this must happen
			// before generateBondMsg.
			PBCAgent.initialize(new NetSignService[]{s});
			PBCAgent.generateBondMsg("1".getBytes(), null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void testRAWVerify(){
		try {
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, "11111111");
			PBCAgent.initialize(new NetSignService[]{s});
			NetSignResult result = PBCAgent.signMsg("111111".getBytes(), null);
			// The signature is read from the "Base64_Signed_Text" entry and passed as text to
			// verifyMsg, together with the same plain bytes.
			String signed = result.getStringResult("Base64_Signed_Text");			
			// The third argument is a fixed string passed through unchanged.
			result = PBCAgent.verifyMsg("111111".getBytes(), signed, "105100000017");
			System.out.println(result.getResult());
			System.out.println(result.getResult("Sign_Subject"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void testCQNS2(){
		try {
			FileInputStream in = new FileInputStream("D:\\TEMP\\cqnsh\\public.cer");
			byte[] pubkbs = new byte[in.available()];
			in.read(pubkbs);
			ConsoleLogger.logBinary("pubk", pubkbs);
			// createKey parses the certificate bytes. The cast throws ClassCastException unless
			// the key is RSA.
			RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubkbs);
			// The key is rebuilt as a standard JCE PublicKey from its modulus and exponent, so
			// Cipher and rawVerify can use it.
			RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey pk = kf.generatePublic(pks);
			in = new FileInputStream("D:\\TEMP\\cqnsh\\二进制原文.txt");
			byte[] all = new byte[in.available()];
			in.read(all);
			String str = new String(all);
			// The file holds hex byte tokens separated by single spaces. The first four tokens are
			// skipped, the last 128 are the signature, and the tokens in between are the plain
			// text.
			String[] pieces = str.split(" ");
			byte[] signed = new byte[128];
			// Tokens are copied from the end: i = 0 takes the last token into signed[127], and i =
			// 127 fills signed[0].
			for(int i = 0; i < 128; i++){
				int x = (Integer.parseInt(pieces[pieces.length-1-i], 16) & 0xff);
				signed[127-i] = (byte)x;
			}
			ConsoleLogger.logBinary("signed", signed);
			// With 140 tokens, the plain text is the 140 - 4 - 128 = 8 bytes taken from tokens 4
			// to 11.
			byte[] plain = new byte[pieces.length-4-128];
			for(int i = 4, length = pieces.length-128; i < length; i++){
				int x = (Integer.parseInt(pieces[i], 16) & 0xff);
				plain[i-4] = (byte)x;
			}
			ConsoleLogger.logBinary("plain", plain);
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, pk);
			// Decrypting with the public key under PKCS#1 padding recovers the signed block. It is
			// logged beside the SHA-1 digest of the plain text so the two can be compared by eye;
			// the code itself does not compare them.
			byte[] ds = c.doFinal(signed);
			ConsoleLogger.logBinary("decrypt rsa", ds);
			MessageDigest md = MessageDigest.getInstance("sha1");
			byte[] sha1 = md.digest(plain);
			ConsoleLogger.logBinary("digest", sha1);
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, null);
			PBCAgent.initialize(new NetSignService[]{s});
			NetSignAgent.rawVerify(plain, signed, null, pk);
			// This line prints only if rawVerify returns without throwing.
			System.out.println("verify successed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void testCQNS(){
		try {
			FileInputStream in = new FileInputStream("D:\\TEMP\\cqnsh\\public.cer");
			byte[] pubkbs = new byte[in.available()];
			in.read(pubkbs);
			ConsoleLogger.logBinary("pubk", pubkbs);
			RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubkbs);
			RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey pk = kf.generatePublic(pks);
			in = new FileInputStream("D:\\TEMP\\cqnsh\\signed.txt");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			byte[] signed = Base64.decode(bs);
			ConsoleLogger.logBinary("signed", signed);
			in = new FileInputStream("D:\\TEMP\\cqnsh\\plain.txt");
			byte[] plain = new byte[in.available()];
			in.read(plain);
			ConsoleLogger.logBinary("plain", plain);
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, pk);
			byte[] ds = c.doFinal(signed);
			ConsoleLogger.logBinary("decrypt rsa", ds);
			MessageDigest md = MessageDigest.getInstance("sha1");
			byte[] sha1 = md.digest(plain);
			ConsoleLogger.logBinary("digest", sha1);
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, null);
			PBCAgent.initialize(new NetSignService[]{s});
			NetSignAgent.rawVerify(plain, signed, null, pk);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void testDetachedSign() {
		try{
			// The connection pool must be set up before detachedSignature is called.
			NetSignAgentRes.initConnections("192.168.2.150", 40019, 10, 0);
			NetSignResult result = NetSignAgent.detachedSignature("1111".getBytes(), null, null, false);
			// The same result entry is read twice, as raw bytes for the binary log and as a string
			// for printing.
			ConsoleLogger.logBinary("result", result.getByteArrayResult("Base64_Signed_Text"));
			System.out.println(result.getStringResult("Base64_Signed_Text"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void testGenCert(){
		FileInputStream in = null;
		try{
			in = new FileInputStream("d:/TEMP/5year.cer");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			PBCAgent.generateCert(bs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(in != null)
				in.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
