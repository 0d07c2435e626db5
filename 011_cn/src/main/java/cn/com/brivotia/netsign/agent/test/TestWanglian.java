/*
 * Exercises the `PBCAgent2G` envelope calls against a remote signing server. Each test connects,
 * makes an envelope from byte arrays or a stream, decrypts it with the same certificate
 * identifier, and prints `getReturnCode` after each call. In the array form, element 0 of the
 * envelope is the encrypted key and elements 1 onward are the Base64 ciphertexts, one per input.
 * The decrypted array has one plaintext per input, starting at index 0. `readFile`, `readCrypto`
 * and `writeFile` move bytes between files and these calls.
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

	private static String signdn = "O=sampleorg,CN=sm2_rev";
	/**
	 * The same DN serves for making and opening envelopes.
	 */
	private static String encdn = signdn;
	
	public static void main(String[] args) throws Exception{
		
		
		testEnc();
		
	}

	/**
	 * Uses the `int`-port overload. Callers that finish normally close the agent with
	 * `closeSignServer`.
	 */
	private static PBCAgent2G connectServer() {
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "SERVER_PASSWORD");
		return agent;
	}

	private static void testEncFile() {
		ConsoleLogger.isDebug = true;
		PBCAgent2G agent = connectServer();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream("d:\\temp\\1.pdf");
			out = new FileOutputStream("d:\\temp\\1.pdf.cipher");
			// The ciphertext goes to `out`, while the returned `env` string must be kept, because
			// decryption needs it together with the cipher file.
			String env =agent.makeWangLianEnvelope(in, encdn, "AES", out);
			
			System.out.println(env);
			
			// Both streams are closed before the cipher file is reopened, so every written byte is
			// on disk before it is read back.
			in.close();
			out.close();
			
			
			
			
			System.out.println("encrypt "+agent.getReturnCode());
			
			in = new FileInputStream("d:\\temp\\1.pdf.cipher");
			out = new FileOutputStream("d:\\temp\\2.pdf");
			
			agent.decryptWangLianEnvelope(env, in, encdn, out);
			
			
			in.close();
			out.close();
			
			
			System.out.println("decrypt "+agent.getReturnCode());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void testEnc() {
		PBCAgent2G agent = connectServer();
		
		// `bs[1]` is left null, so the envelope call receives a gap in the middle of its input.
		byte[][] bs = new byte[3][];
		bs[0] = "123123".getBytes();
		bs[2] = "qwefsadfs".getBytes();
		
		String[] enced =   agent.makeWangLianEnvelope(bs, encdn, "SM4");
		System.out.println(agent.getReturnCode());
		
		for(int i =0; i<enced.length; i++) {
			System.out.println(i+":"+enced[i]);
		}
		
		// One element is cleared before decryption, so decryption also receives a null entry.
		enced[2] = null;
		
		byte[][] plaintexts = agent.decryptWangLianEnvelope(enced, encdn);
		System.out.println(agent.getReturnCode());
		
		for(int i =0; i<plaintexts.length; i++) {
			System.out.println(i+":"+new String(plaintexts[i]));
		}
		
		agent.closeSignServer();
		
	}
	private static void testDec() {
		// first entry is the encrypted key, the rest are file names replaced by their Base64 contents
		String[] enctexts = new String[] {"","loan.csv"
				, "loan_rate.csv"
				, "open.csv"
				, "repay.csv" 
				, "repay_item.csv" 
				, "repay_plain.csv"};
		// Element 0 holds the Base64 encrypted key, kept apart from the file contents below.
		enctexts[0] = "MMXLP3/ej/1lGMYQP2uV51wYoFbzpmMrXEIL9BVgwLVT1+PK78nU9kdhQN0nt6Gv5UuMNxn492G2F68b04bCB7mV6OSclDSCHZwGSdLP6Lad1M2kg3HJWpPiUVDboH4THSjtTqEXDSWifwaR3dHm+geqxKN1QeSq8HJKL7Csml4ldPHGhskMfN7ahGLznbuXs5GyLyyU/BHvz0vBPEfCqbwaMOnRv9PF1pGsvmxgUVv49WH/TNxTYPFflOTWVkVKyc0wg72YIbbJ0PF3wUTioV/cAT13vAIzr1jFpSecQmL+mxAtZ32uZcZbyRPHUhMDZ0BlbkthyqHAOWssoDJyeQ==";
		// The loop starts at 1 so the key is left untouched. It stops at the first unreadable
		// file, before any server connection is opened.
		for (int i =1; i<enctexts.length; i++) {
			enctexts[i] = readCrypto(enctexts[i]);
			if(enctexts[i] == null) {
				System.out.println("read file failed");
				return;
			}
		}
		
		PBCAgent2G agent = null;
		try {
			agent = connectServer();
		
			// Here the key is opened with a certificate identifier string rather than `encdn`.
			byte[][] plaintexts = agent.decryptWangLianEnvelope(enctexts, "6f45ca10292e00028a78");
			
			// Plaintexts are printed only when the return code is zero or above.
			if(agent.getReturnCode()>-1) {
				for(int i =0; i<plaintexts.length; i++) {
					System.out.println(new String(plaintexts[i]));
				}
			}
		}finally {
			if(agent!=null)
				agent.closeSignServer();
		}
		
		
	}
	
	private static void testWangLianEnvelope() {
		String certid = "sm2_rev";
		String encAlg = "SM4";
		
		PBCAgent2G agent1 = new PBCAgent2G();
		// This overload takes the port as a String.
		agent1.openSignServer("10.20.89.240", "10001", "SERVER_PASSWORD");
		
		byte[] plain1 = "111111112222222233333333".getBytes();
		byte[] plain2 = "sdjkwqpfpio".getBytes();
		byte[] plain3 = "asdfoiweqjefpo91208934".getBytes();
		byte[][] plain = new byte[][] { plain1, plain2, plain3 };
		
		String envelope[] = agent1.makeWangLianEnvelope(plain, certid, encAlg);
		System.out.println("ret:" + agent1.getReturnCode());
		System.out.println("encedkey:" + envelope[0]);
		
		
		for (int i = 1; i < envelope.length; i++) {
			System.out.println("encedmsg(" + i + "):" + envelope[i]);
		}
		byte[][] deced=agent1.decryptWangLianEnvelope(envelope, certid);
		System.out.println("ret:" + agent1.getReturnCode());
		
		// Output and input share indexes, while ciphertexts are shifted by one: `envelope[1]`
		// decrypts to `deced[0]`, which is compared with `plain[0]`.
		for (int i = 0; i < deced.length; i++) {
			System.out.println("plain(" + (i + 1) + "):" + new String(deced[i]));
			
			if(!Arrays.equals(deced[i], plain[i])) {
				System.out.print("decrypt failed");
				// Stops the JVM at the first mismatch, so the connection is not closed.
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}
	
	private static String readCrypto(String file) {

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);

			// `available()` sizes the buffer and a single `read` fills it.
			byte[] bs = new byte[in.available()];
			in.read(bs);
			
			// File bytes are Base64-encoded, the same string form that envelope elements take.
			return Base64.encode(bs);
		} catch (Exception e) {
			e.printStackTrace();
			// A null return tells `testDec` to stop.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void testWangLianEnvelope2() {
		String certid = "sm2_rev";
		String encAlg = "SM4";
		
		PBCAgent2G agent1 = new PBCAgent2G();
		agent1.openSignServer("10.20.89.240", "10001", "SERVER_PASSWORD");
		
		String srcFile = "d:/1.txt";
		byte[] plain1 = readFile(srcFile); 
		byte[][] plain = new byte[][] { plain1 };
		
		String envelope[] = agent1.makeWangLianEnvelope(plain, certid, encAlg);
		System.out.println("ret:" + agent1.getReturnCode());
		System.out.println("encedkey:" + envelope[0]);
		
		String chipherFile = "d:/1.txt.cipher";

		// `envelope[1]` is Base64-decoded to raw bytes for the file, then read back and re-encoded
		// into `cipherText`. `decryptWangLianEnvelope` below is still given `envelope` itself.
		writeFile(Base64.decode(envelope[1]), chipherFile);
		String cipherText = Base64.encode(readFile(chipherFile));

		String[] cipher = new String[] {envelope[0],cipherText };
		byte[][] deced=agent1.decryptWangLianEnvelope(envelope, certid);
		System.out.println("ret:" + agent1.getReturnCode());
		
		// A single input was used, so `deced[0]` holds the whole plaintext.
		writeFile(deced[0], "d:/2.txt");
		
		
		agent1.closeSignServer();
	}
	

	/**
	 * 读文件，获取二进制流
	 */
	private static byte[] readFile(String file) {

		// Returns the file's bytes, or null if opening or reading fails.
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);

			byte[] bs = new byte[in.available()];
			in.read(bs);
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存二进制流数据到文件
	 */
	private static boolean writeFile(byte[] content, String file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// True only when the write and flush both succeeded. A failure in `close` is printed but
		// does not change the result.
		return true;
	}
	
}
