/*
 * Manual scenarios for the PBC signing agents and for a local RSA signature check. main registers
 * InfosecProvider and then runs only testRAWVerify; the other private methods run only if main is
 * changed to call them. Most scenarios build a NetSignService from a host, a port and a third
 * string, pass it to PBCAgent.initialize, then call one agent operation. The two CQNS methods
 * build a JCE RSA public key from file bytes, decrypt a signature block with PKCS#1 padding and
 * log it beside the SHA-1 digest of the plaintext, then call NetSignAgent.rawVerify. Every
 * scenario prints its exceptions and swallows them.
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

		// addProvider appends InfosecProvider at the lowest priority, so it serves only algorithms
		// that no earlier provider supplies.
		Security.addProvider(new InfosecProvider());
		testRAWVerify();
	}

	/**
	 * Uses an instance of PBCAgent2G rather than the static PBCAgent. Debug is switched on before
	 * opening the server connection. The string from dettachedSign goes to both verify variants,
	 * so their outputs can be compared.
	 */
	private static void test2g(){
		PBCAgent2G agent = new PBCAgent2G();
		agent.isDebug(true);
		agent.openSignServer("192.168.2.150", 40019, "11111111");
		String result = agent.dettachedSign("11111111".getBytes(), null);
		System.out.println(agent.dettachedVerifySimple("11111111".getBytes(), result));
		System.out.println(agent.dettachedVerify("11111111".getBytes(), result));
		agent.closeSignServer();
	}
	
	private static void testGenBrondMsg(){
		try {
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, "1");
			PBCAgent.initialize(new NetSignService[]{s});
			PBCAgent.generateBondMsg("1".getBytes(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void testRAWVerify(){
		try {
			NetSignService s = NetSignService.getInstance("192.168.2.248", 7777, "11111111");
			PBCAgent.initialize(new NetSignService[]{s});
			// Round trip: the signature is taken from the sign result under the key
			// "Base64_Signed_Text" and verified against the same "111111" bytes.
			NetSignResult result = PBCAgent.signMsg("111111".getBytes(), null);
			String signed = result.getStringResult("Base64_Signed_Text");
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
			// The cast works only if the key bytes hold an RSA key; any other key type throws
			// ClassCastException, which the catch below prints. Rebuilding the key from modulus
			// and exponent gives a standard java.security PublicKey that both Cipher and rawVerify
			// accept.
			RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubkbs);
			RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey pk = kf.generatePublic(pks);
			
			in = new FileInputStream("D:\\TEMP\\cqnsh\\二进制原文.txt");
			byte[] all = new byte[in.available()];
			in.read(all);
			String str = new String(all);
			// The text file holds hex byte tokens separated by single spaces.
			String[] pieces = str.split(" ");
			// the last 128 hex bytes are the signature, the first 4 are skipped
			byte[] signed = new byte[128];
			// Fills the signature from the end. i=0 puts the last token into signed[127], and
			// i=127 puts token pieces.length-128 into signed[0], so file order is kept. &0xff
			// keeps the low byte: "ff" parses to 255 and is stored as byte -1.
			for(int i = 0; i < 128; i++){
				int x = Integer.parseInt(pieces[pieces.length - 1 - i], 16)&0xff;
				signed[127 - i] = (byte)x;
			}
			ConsoleLogger.logBinary("signed", signed);
			
			// Plaintext is whatever lies between the 4 skipped leading tokens and the 128
			// signature tokens. With 200 tokens, that is indices 4 through 71, or 68 bytes. With
			// fewer than 132 tokens the array size is negative and the constructor throws.
			byte[] plain = new byte[pieces.length - 4 - 128];
			for(int i = 4, length = pieces.length - 128; i < length; i++){
				int x = Integer.parseInt(pieces[i], 16)&0xff;
				plain[i - 4] = (byte)x;
			}
			ConsoleLogger.logBinary("plain", plain);
			
			// Decrypting with the public key reverses the private-key operation, giving the
			// unpadded block that is logged next to the SHA-1 digest for a by-eye check.
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, pk);
			byte[] ds = c.doFinal(signed);
			ConsoleLogger.logBinary("decrypt rsa", ds);
			MessageDigest md = MessageDigest.getInstance("sha1");
			byte[] sha1 = md.digest(plain);
			ConsoleLogger.logBinary("digest", sha1);
			
			// A null third argument is passed here, unlike the sign scenarios.
			NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, null);
			PBCAgent.initialize(new NetSignService[]{s});
			
			// The success line prints only if rawVerify returns without throwing.
			NetSignAgent.rawVerify(plain, signed, null, pk);
			System.out.println("verify successed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same check as testCQNS2, except the signature is read as Base64 text and the plaintext file
	 * is used whole, with no tokens skipped.
	 */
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
	
	/**
	 * Sets up connections through NetSignAgentRes.initConnections rather than PBCAgent.initialize.
	 * It then reads the one result key both as bytes, which it logs, and as a string, which it
	 * prints.
	 */
	private static void testDetachedSign(){
		try {
			NetSignAgentRes.initConnections("192.168.2.150", 40019, 10, 0);
			NetSignResult result = NetSignAgent.detachedSignature("1111".getBytes(), null, null, false);
			ConsoleLogger.logBinary("result", result.getByteArrayResult("Base64_Signed_Text"));
			System.out.println(result.getStringResult("Base64_Signed_Text"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The only scenario that closes its stream. The close sits in finally with its own catch, so a
	 * close failure is printed without hiding the first exception.
	 */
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
				if(in!=null){
					in.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
