/*
 * Drives envelope encryption and decryption through a PBCAgent2G connected to a signing server.
 * Each test opens a connection with connectServer or openSignServer and calls makeWangLianEnvelope
 * to encrypt byte arrays or a stream under a certificate. It passes the result to
 * decryptWangLianEnvelope with the same certificate, printing getReturnCode after each call, and
 * most tests then close the server. In the array form, element 0 of the returned Strings is the
 * encrypted key and the later elements are Base64 ciphertexts. readCrypto, readFile and writeFile
 * are file helpers that print errors and return null or false.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TestWanglian {
	private static String signdn = "O=exampleco,CN=sm2_rev";
	/**
	 * encdn aliases signdn; only encdn reaches the envelope calls.
	 */
	private static String encdn = signdn;

	public static void main(String[] args) throws Exception {
		testEnc();
	}

	private static PBCAgent2G connectServer() {
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240",10001, "12345678");
		return agent;
	}

	private static void testEncFile() {
		ConsoleLogger.isDebug = true;
		PBCAgent2G agent = connectServer();
		FileInputStream in = null;
		FileOutputStream out = null;
		try{
			in = new FileInputStream("d:\\temp\\1.pdf");
			out = new FileOutputStream("d:\\temp\\1.pdf.cipher");
			// The stream form writes ciphertext to out and returns the envelope string, which
			// decryption needs together with the cipher file; both streams are closed before the
			// cipher file is reopened for reading.
			String env = agent.makeWangLianEnvelope(in, encdn, "AES", out);
			System.out.println(env);
			in.close();
			out.close();
			System.out.println("encrypt " + agent.getReturnCode());

			in = new FileInputStream("d:\\temp\\1.pdf.cipher");
			out = new FileOutputStream("d:\\temp\\2.pdf");
			agent.decryptWangLianEnvelope(env,in,encdn, out);
			in.close();
			out.close();
			System.out.println("decrypt " + agent.getReturnCode());		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void testEnc(){
		PBCAgent2G agent = connectServer();
		// The middle input is null, to see how the agent handles a missing element.
		String[] enced = agent.makeWangLianEnvelope(new byte[][] { "123123".getBytes(), null, "qwefsadfs".getBytes() }, encdn, "SM4");
		System.out.println(agent.getReturnCode());
		for (int i = 0; i < enced.length; i++) {
			System.out.println(i + ":" + enced[i]);
		}
		// Drops the last ciphertext before decryption, to see how a missing entry is handled on
		// the way back.
		enced[2] = null;
		byte[][] plaintexts = agent.decryptWangLianEnvelope(enced, encdn);
		System.out.println(agent.getReturnCode());
		for (int i = 0; i < plaintexts.length; i++) {
			System.out.println(i + ":" + new String(plaintexts[i]));
		}
		agent.closeSignServer();
	}

	private static void testDec() {
		// element 0 is the encrypted key, the rest are cipher files read and Base64-encoded
		String[] enctexts = new String[] { "", "loan.csv", "loan_rate.csv", "open.csv", "repay.csv", "repay_item.csv", "repay_plain.csv" };
		enctexts[0] = 
			"MMXLP3/ej/1lGMYQP2uV51wYoFbzpmMrXEIL9BVgwLVT1+PK78nU9kdhQN0nt6Gv5UuMNxn492G2F68b04bCB7mV6OSclDSCHZwGSdLP6Lad1M2kg" +
			"3HJWpPiUVDboH4THSjtTqEXDSWifwaR3dHm+geqxKN1QeSq8HJKL7Csml4ldPHGhskMfN7ahGLznbuXs5GyLyyU/BHvz0vBPEfCqbwaMOnRv9PF1pGsv" +
			"mxgUVv49WH/TNxTYPFflOTWVkVKyc0wg72YIbbJ0PF3wUTioV/cAT13vAIzr1jFpSecQmL+mxAtZ32uZcZbyRPHUhMDZ0BlbkthyqHAOWssoDJyeQ==";
		for (int i=1; i<enctexts.length; i++) {
			enctexts[i] = readCrypto(enctexts[i]);
			// Aborts before connecting if any file can't be read.
			if (enctexts[i] == null) {
				System.out.println("read file failed");
				return;
			}
		}
		PBCAgent2G agent = null;
		try {
			agent = connectServer();
			byte[][] plaintexts = agent.decryptWangLianEnvelope(enctexts,"6f45ca10292e00028a78");
			// Plaintexts are printed only when the return code is not negative.
			if(agent.getReturnCode()> -1){
				for (int i = 0; i < plaintexts.length; i++) {
					System.out.println(new String(plaintexts[i]));
				}
			}
		}finally {
			// Runs even if decryption throws, so the connection is closed either way.
			if (null != agent) agent.closeSignServer();
		}
	}

	private static void testWangLianEnvelope(){
		String certid = "sm2_rev";
		String encAlg="SM4";
		PBCAgent2G agent1 = new PBCAgent2G();
		// This overload takes the port as a String, unlike the int used in connectServer.
		agent1.openSignServer("10.20.89.240" , "10001","11111111");
		byte[] plain1 ="111111112222222233333333".getBytes();
		byte[] plain2 ="sdjkwqpfpio".getBytes();
		byte[] plain3 ="asdfoiweqjefpo91208934".getBytes();
		byte[][] plain ={plain1,plain2,plain3};		
		String[] envelope= agent1.makeWangLianEnvelope(plain,certid,encAlg);
		System.out.println("ret:"+agent1.getReturnCode());
		System.out.println("encedkey:"+envelope[0]);
		for(int i=1;i<envelope.length;i++){
			System.out.println("encedmsg("+i+"):"+envelope[i]);
		}
		byte[][] deced = agent1.decryptWangLianEnvelope(envelope,certid);
		System.out.println("ret:"+agent1.getReturnCode());
		for(int i=0;i<deced.length;i++){
			System.out.println("plain("+(i+1)+"):"+new String(deced[i]));
			// Each decrypted element must equal the input at the same index, e.g. deced[0] against
			// plain1; a mismatch ends the JVM.
			if(!Arrays.equals(deced[i],plain[i])){
				System.out.print("decrypt failed");
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}


	private static String readCrypto(String file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Reads the whole file in one call, sized by available(), then Base64-encodes it to
			// match the envelope's ciphertext format.
			byte[] bs = new byte[in.available()];
			in.read(bs);

			return Base64.encode(bs);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}


	private static void testWangLianEnvelope2(){
		String certid = "sm2_rev";
		String encAlg="SM4";
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240" , "10001","11111111");

		String srcFile = "d:/1.txt";
		byte[] plain1 = readFile(srcFile);
		byte[][] plain ={plain1};

		String[] envelope= agent1.makeWangLianEnvelope(plain,certid,encAlg);
		System.out.println("ret:"+agent1.getReturnCode());
		System.out.println("encedkey:"+envelope[0]);
		//处理密文
		String chipherFile = "d:/1.txt.cipher";
		// The ciphertext is Base64-decoded to raw bytes for the file, and re-encoded when read
		// back.
		writeFile(Base64.decode(envelope[1]), chipherFile);
		String cipherText = Base64.encode(readFile(chipherFile));
		String[] cipher={envelope[0],cipherText};

		byte[][] deced = agent1.decryptWangLianEnvelope(envelope,certid);
		System.out.println("ret:"+agent1.getReturnCode());
		// With one input, deced[0] holds that file's plaintext.
		writeFile(deced[0],"d:/2.txt");

		agent1.closeSignServer();    	
	}

	private static byte[] readFile(String file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bs = new byte[in.available()];
			in.read(bs);

			return bs;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private static boolean writeFile(byte[] content,String file){		
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			// Returns true only if write and flush succeed; any exception is printed and yields
			// false.
			out.write(content);
			out.flush();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			if(out!=null){
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
}
