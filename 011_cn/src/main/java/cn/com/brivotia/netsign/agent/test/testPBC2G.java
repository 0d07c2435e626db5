/*
 * Exercises the PBCAgent2G signing-server client from the console. Each test method builds an
 * agent, optionally sets a timeout or class-level connection settings, connects with
 * openSignServer, runs one or more operations, reads getReturnCode after each call and, in most
 * tests, calls closeSignServer at the end. The operations are document encryption, symmetric and
 * asymmetric encryption, digests, raw and detached signing with verification, and envelope
 * creation and opening. Results are only printed; the document tests treat a negative return code
 * as failure. main runs just testRAW, so any other test must be called from there to run.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public class testPBC2G {

	public static void main(String[] args) throws Exception {
		// Debug console logging is switched on before any agent exists, so connection setup is
		// logged as well.
		ConsoleLogger.isDebug = true;
		testRAW();
	}

	// document encrypt/decrypt
	public static void testDocumentEncrypt() throws Exception {
		// Encryption takes an array of receiver subject DNs; test8 shows that a document encrypted
		// for this pair can be decrypted with the second DN alone.
		String receiver[] = new String[] { "CN=sm2_rev,O=infosec",
				"CN=10year_2048,O=INFOSEC Technologies RSA,C=cn", };
		PBCAgent2G agent = new PBCAgent2G();
		// The timeout is set before openSignServer so that it applies to the connection being
		// opened.
		agent.setTimeout(5000);
		agent.openSignServer("10.20.89.240",10001, "11111111");
		FileInputStream plain = null;
		FileOutputStream enc = null;
		try {
			plain = new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.xml");
			enc = new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
			// The call's own result is not used; success is judged afterwards from getReturnCode,
			// where a value below zero means the server or agent reported an error.
			agent.INSDocumentEncrypt(receiver, "SM4", plain, enc);
			int retcode = agent.getReturnCode();
			if (retcode < 0) {
				System.out.println("加密失败:" + retcode);
			} else {
				System.out.println("加密成功");
			}
		} finally {
			// closeSignServer sits in finally, so the connection is released even when opening a
			// file or encrypting throws.
			agent.closeSignServer();
			// If a FileInputStream constructor threw, the stream is still null and close throws
			// NullPointerException; the empty catch absorbs that as well as any IOException, so
			// the second close still runs.
			try {
				plain.close();
			} catch (Exception ex) {
			}
			;
			try {
				enc.close();
			} catch (Exception ex) {
			}
			;
		}
	}

	public static void testDocumentDecrypt() throws Exception {
		String receiver = "CN=sm2_rev,O=infosec";
		PBCAgent2G agent = new PBCAgent2G();
		agent.setTimeout(5000);
		agent.openSignServer("10.20.89.240", 10001, "11111111");
		FileInputStream plain = null;
		FileOutputStream enc = null;
		try {
			plain = new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
			enc = new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.dec.xml");
			// Reads the file that testDocumentEncrypt writes, so that test must have run first,
			// and this DN must be one of the receivers used there.
			agent.INSDocumentDecrypt(receiver, "SM4", plain, enc);
			int retcode = agent.getReturnCode();
			if (retcode < 0) {
				System.out.println("解密失败:" + retcode);
			} else {
				System.out.println("解密成功");
			}
		} finally {
			agent.closeSignServer();
			try {
				plain.close();
			} catch (Exception ex) {
			}
			;
			try {
				enc.close();
			} catch (Exception ex) {
			}
			;
		}
	}

	/**
	 * Round trip on one agent: encrypt for both receivers, then decrypt with the RSA receiver's
	 * DN, printing the return code after each step.
	 */
	public static void test8() throws Exception {
		PBCAgent2G agent = new PBCAgent2G();
		agent.setTimeout(10000);
		agent.openSignServer("10.20.89.240",10001, "11111111");
		FileInputStream plain = new FileInputStream(
				"D:\\TEMP\\icbc\\保密处\\1signed.xml");
		FileOutputStream enc = new FileOutputStream(
				"D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
		String rec[] = new String[] { "CN=sm2_rev,O=infosec",
				"CN=10year_2048,O=INFOSEC Technologies RSA,C=cn" };
		agent.INSDocumentEncrypt(rec, "SM4", plain, enc);
		System.out.println(agent.getReturnCode());
		FileInputStream enc2 = new FileInputStream(
				"D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
		FileOutputStream dec = new FileOutputStream(
				"D:\\TEMP\\icbc\\保密处\\1signed.dec.xml");
		agent.INSDocumentDecrypt("CN=10year_2048,O=INFOSEC Technologies RSA,C=cn",
				"SM4", enc2, dec);
		System.out.println(agent.getReturnCode());
	}

	// 测试加密和解密API

	public static void testAlgAPI() {
		PBCAgent2G agent = new PBCAgent2G();
		try {
			String encDN = "CN=OIP,O=XMBANK,ST=FUJIAN,C=CN";
			agent.setTimeout(10000);
			agent.openSignServer("10.20.89.240",10001, "11111111");
			// A 16-byte random key gives AES-128; asymmEncrypt then wraps that key for the holder
			// of encDN, forming a digital envelope around ec.
			SecureRandom ran = new SecureRandom();
			byte[] key = new byte[16];
			ran.nextBytes(key);
			byte[] pt = "123456578".getBytes();
			byte[] ec = agent.symmEncrypt(pt, key, "AES", "/ECB/PKCS5Padding");
			byte[] envel = agent.asymmEncrypt(key, "/ECB/PKCS1Padding", encDN);
			String sm = Base64.encode(ec);
			System.out.println("cipher：" + sm);
			String em = Base64.encode(envel);
			System.out.println("envelope:" + em);
			// The envelope goes through Base64 and back, the way it would be sent as text, before
			// the wrapped key is unwrapped.
			byte[] kk = Base64.decode(em);
			kk = agent.asymmDecrypt(kk, "/ECB/PKCS1Padding", encDN);
			// new BigInteger(-1, kk).abs() reads the key bytes as an unsigned magnitude, so
			// leading zero bytes are dropped: key bytes 00 1A 2B print as "1a2b".
			System.out.println("symm key:"
					+ new BigInteger(-1, kk).abs().toString(16));
			agent.symmDecrypt(Base64.decode(sm), kk, "AES",
					"/ECB/PKCS5Padding");
			System.out.println("plain text:" + new String(pt));
		} finally {
			agent.closeSignServer();
		}
	}

	/**
	 * The error tests below point at a host or port with no service and use a short timeout and an
	 * empty certificate id, then print the error code the agent reports; none of them closes the
	 * agent.
	 */
	public static void testEorrIp() {
		System.out.println("-----------testEorrIp()-------------");
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.setTimeout(100);
		agent1.openSignServer("10.20.89.24",10001, "11111111");
		agent1.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="
				+ agent1.getReturnCode());
	}

	public static void testEorrPort() {
		System.out.println("----------testEorrPort()--------------");
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.setTimeout(100);
		agent1.openSignServer("10.20.89.240",1999, "11111111");
		agent1.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="
				+ agent1.getReturnCode());
	}

	public static void testInvalidIp() {
		System.out.println("----------testInvalidIp()--------------");
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.setTimeout(100);
		// An octet of 2401 is above 255, so this host string is not a valid IPv4 address.
		agent1.openSignServer("10.20.89.2401",1999, "11111111");
		agent1.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="
				+ agent1.getReturnCode());
	}

	public static void testReadTimeOut() {
		System.out.println("-----------testSendTimeOut()-------------");
		PBCAgent2G agent1 = new PBCAgent2G();
		// A timeout of 1 leaves almost no time for the server to answer.
		agent1.setTimeout(1);
		agent1.openSignServer("10.20.89.240",8088, "123456");
		agent1.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="
				+ agent1.getReturnCode());
	}

	public static void testHostNameError() {
		System.out.println("-----------testHostNameError-------------");
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.setTimeout(1);
		agent1.openSignServer("www.baidueeee.com",8088, "123456");
		agent1.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="
				+ agent1.getReturnCode());
	}

	// 测试摘要

	private static void testDigest() throws Exception {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240",10001, "11111111");
		// The same eight bytes are hashed with three algorithms so their outputs can be compared;
		// SHA1 yields 20 bytes and SHA256 and SM3 yield 32 before encoding.
		String dig = agent1.messageDigest("11111111".getBytes(), "SHA1");
		System.out.println(dig);
		dig = agent1.messageDigest("11111111".getBytes(), "SHA256");
		System.out.println(dig);
		dig = agent1.messageDigest("11111111".getBytes(), "SM3");
		System.out.println(dig);
		agent1.closeSignServer();
	}

	// 测试PCAC数字信封

	private static void testPCAC() throws Exception {
		String certid = "5year";
		String encAlg = "AES";
		PBCAgent2G agent1 = new PBCAgent2G();
		// This overload takes the port as a String.
		agent1.openSignServer("10.20.89.240", "10001", "11111111");
		byte plain1[] = "12312323foijsdfwqwqef".getBytes();
		byte[][] plain = { plain1 };
		System.out.println(System.currentTimeMillis());
		// The printing treats element 0 as the encrypted key and elements 1 onward as one
		// encrypted message per plaintext; with the single plaintext here the array has 2 entries.
		String ret[] = agent1.makePCACEnvelope(plain, certid, encAlg);
		System.out.println(System.currentTimeMillis());
		System.out.println("ret:" + agent1.getReturnCode());
		System.out.println("encedkey:" + ret[0]);
		for (int i = 1; i < ret.length; i++) {
			System.out.println("encedmsg(" + i + "):" + ret[i]);
		}
		// The decrypted array is indexed from 0, so deced[i] lines up with plain[i] while ret[i +
		// 1] holds its ciphertext.
		byte deced[][] = agent1.decryptPCACEnvelope(ret, certid, encAlg);
		System.out.println("ret:" + agent1.getReturnCode());
		for (int i = 0; i < deced.length; i++) {
			System.out.println("plain(" + (i + 1) + "):" + new String(deced[i]));
			if (!Arrays.equals(deced[i], plain[i])) {
				System.out.print("decrypt failed");
				// The process stops at the first entry whose bytes differ from the original
				// plaintext.
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}

	private static void testSignHash() throws Exception {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240", "10001", "11111111");
		// The hash is computed locally with the JCA, and the same algorithm name is passed to
		// rawSignHash and rawVerifyHash, so the digest and its declared algorithm agree.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] hash = md.digest("11111111".getBytes());
		String ret = agent1.rawSignHash(hash, "CN=5year,O=testorg,C=cn",
				"SHA1");
		System.out.println(ret);
		boolean bl = agent1.rawVerifyHash(hash, ret, "CN=5year,O=testorg,C=cn",
				"SHA1");
		System.out.println("verify:" + bl);
	}

	private static void testGetServerInfo() {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.163", "10001", "11111111");
		System.out.println(agent1.getServerInfo("cavium"));
		System.out.println(agent1.getReturnCode());
	}

	private static void testWangLianEnvelopeCMB() {
		String certid = "C=cn,ST=GuangDong,L=ShenZhen,O=CMB,OU=IT,CN=C1030844001362";
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240", "10001", "11111111");
		// The envelope has the same two-part layout that makeWangLianEnvelope returns: the key
		// part first, then one message part.
		String[] envelope = new String[] {
				"EIOuacPzkBhMJSk/HJESvsBTjM/5IGadqqijO5xZHiWMQZXqbx6T8v1EWMgPxNDowm1mR7D0Mdq3xeXElPODgnT2KkiNn+ONT4XfVgoCag+js13gzqt/OVpm6w6UucRyzjXY5EpRStwn47CtKVnLqt3BNkty/+EjxU2y8acRRRDx91gAKLETj/Jy5ISxzNNvsr7U0V0QC7357257ddg+IDV1A0HftnmmOvkI22iFImBQskn/Q9hyrhpetqIeIrRWMheUECtgTx4lmN8OC/G1YI3TF7gKDHm+",
				"kRlRk6oMHIHxo+Jg4O4mICF+Ehy9Ms7B9v0+vfQUvDQ=" };

		byte[][] deced = agent1.decryptWangLianEnvelope(envelope, certid);
		System.out.println(agent1.getReturnCode());
		System.out.println(new String(deced[0]));
	}

	private static void testWangLianEnvelope() {
		String certid = "5year";
		String encAlg = "AES";
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.163", "10001", "11111111");
		byte plain1[] = "12312323foijsdfwqwqef".getBytes();
		byte[][] plain = { plain1 };
		System.out.println(System.currentTimeMillis());
		String ret[] = agent1.makeWangLianEnvelope(plain, certid, encAlg);
		System.out.println(System.currentTimeMillis());
		System.out.println("ret:" + agent1.getReturnCode());
		System.out.println("encedkey:" + ret[0]);
		for (int i = 1; i < ret.length; i++) {
			System.out.println("encedmsg(" + i + "):" + ret[i]);
		}
		byte deced[][] = agent1.decryptWangLianEnvelope(ret, certid);
		System.out.println("ret:" + agent1.getReturnCode());
		for (int i = 0; i < deced.length; i++) {
			System.out.println("plain(" + (i + 1) + "):" + new String(deced[i]));
			if (!Arrays.equals(deced[i], plain[i])) {
				System.out.print("decrypt failed");
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}

	private static void testRAWwithDigest() {
		String certid = "O=infosec,CN=sm2_rev";
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240", "10001", "11111111");
		// This overload names the digest algorithm to use when signing.
		String signed = agent1.rawSign("1".getBytes(), certid, "SM3");
		System.out.println("ret:" + agent1.getReturnCode());
		System.out.println(signed);
		boolean b = agent1.rawVerify("1".getBytes(), signed, certid, "SHA1");
		System.out.println(b);
		agent1.closeSignServer();
	}

	private static void testRAWVerify() {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("192.168.2.248", "40019", "123");
		// The boolean result is discarded; only the return code is printed.
		agent1.rawVerify("1".getBytes(),
				"MEQCIIZYPHBfJ6BebSLoeCV7mnXdw2Uzzy9ivFu6mRLwuQ3SAiB+X25gtBxxG8BucdLsgqHhgpkbghGqMdhrN8hOcEPXtQ==",
				"testuser3");
		System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}

	private static void testDetachedVerify() throws Exception {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("192.168.2.248", "40019", "123");
		int length = 0;
		String signed = null;
		FileInputStream in = new FileInputStream("D:\\TEMP\\pbc\\CIPS\\Detached.txt");
		// in.available() is taken as the file size, and one read call fills the buffer.
		byte[] bs = new byte[in.available()];
		in.read(bs);
		System.out.println(new String(bs));
		// The detached signature does not contain the data, so the original bytes are passed
		// separately.
		agent1.dettachedVerify("1".getBytes(), new String(bs));
		System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}

	private static void testDetachedSign() throws Exception {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("192.168.2.248", "40019", "123");
		int length = 0;
		String signed = null;
		signed = agent1.unstandardDettachedSign("1".getBytes(),
				"C=cn,O=infosec,CN=testuser3", "PBCSHLC");
		if (length == 0) {
			length = signed.length();
		}
		if (length != signed.length()) {
			System.out.println(signed);
		}
		agent1.unstandardDettachedVerify("1".getBytes(), signed, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		
		// The signature string is written as bytes in the platform default charset.
		FileOutputStream out = new FileOutputStream("D:\\TEMP\\pbc\\CIPS\\1.p7b");
		out.write(signed.getBytes());
		out.flush();
		out.close();
		
		agent1.closeSignServer();
	}

	private static void testRAW() {
		// Each of the 1000 iterations opens and closes a new connection, and the class-level
		// settings are applied again each time.
		for (int i = 0; i < 1000; i++) {
			PBCAgent2G agent1 = new PBCAgent2G();
			PBCAgent2G.setCheckIPAddress(false);
			agent1.setTimeout(3000);
			PBCAgent2G.setIsAutoTestServices(true);
			PBCAgent2G.setConnectionMode(4);
			agent1.openSignServer("10.20.82.31", "10001", "11111111");
			int length = 0;
			String signed = null;
			signed = agent1
					.rawSign("1".getBytes(), "C=CN,O=QA,CN=SM_sm3");
			System.out.println(signed);
			// Reset on every pass, matching main, so debug output stays on for later iterations.
			ConsoleLogger.isDebug = true;
			agent1.closeSignServer();
		}

	}

	private static void testUnstandardDetached() {
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("192.168.3.248", "8446", "123");
		String signed = agent1.unstandardDettachedSign("1".getBytes(), null, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		agent1.unstandardDettachedVerify("1".getBytes(), signed, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}

	private static void test2() {
		PBCAgent2G agent1 = new PBCAgent2G();
		PBCAgent2G.setIsAutoTestServices(false);
		PBCAgent2G.setServiceTestInterval(3000L);
		PBCAgent2G.setConnectionMode(1);
		// Hosts, ports and passwords are comma-separated lists whose positions match, so entry i
		// of each describes one server; there are two servers here.
		agent1.openSignServer("192.168.2.248,192.168.2.248",
				"40019,5555", "11111111,11111111");
		String signed = agent1
				.rawSign("11111111".getBytes(),
						"C=CN,O=CFCA SM2 TEST OCA21,OU=CMBC,CN=041@ZtestSM273101@testSM273101@00000001");
		System.out.println(signed);
		agent1.rawVerify("1111111".getBytes(), signed, "testSM273101");
		System.out.println(agent1.getReturnCode());
	}

	private static void test1() {
		// These settings are made on NetSignAgentRes before either agent is created.
		NetSignAgentRes.setTestInterval(3000L);
		NetSignAgentRes.setConnectionMode(2);
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer(
				"192.168.2.248,192.168.2.248", "40019,5555",
				" , ");
		PBCAgent2G agent2 = new PBCAgent2G();
		agent2.openSignServer(
				"192.168.2.248,192.168.2.248", "40019,5555",
				" , ");
		// Alternates the two agents once a second and never ends, so the connections are never
		// closed; the process has to be stopped from outside.
		while (true) {
			String s = agent1.dettachedSign("123".getBytes(), "CN=5year,O=testorg,C=cn");
			System.out.println(agent1.getReturnCode());
			System.out.println(s);
			s = agent2.dettachedSign("123".getBytes(), "CN=5year,O=testorg,C=cn");
			System.out.println(agent2.getReturnCode());
			System.out.println(s);
			try {
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}
		}
	}

}
