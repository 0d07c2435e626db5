/*
 * Throughput benchmark for SDFJNI SM2 operations. main reads a thread count, and init generates a
 * key pair and signs a fixed message once. Each worker then verifies that signature in a loop and
 * increments the shared counter. main prints the running total and the per-second rate every 5
 * seconds, forever. runSoftSign and runInnerSign are alternative signing loops that run does not
 * call.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

public class TestCapa implements Runnable {

	public static long t = 0;
	
	public static boolean isrun = true;
	
	public static void main(String[] args) throws Exception {
		byte[] bs = new byte[10];
		System.out.print("How many threads:");
		System.in.read(bs);
		// The count comes from up to 10 typed bytes; trim removes the newline and the unused zero
		// bytes.
		int c = Integer.parseInt(new String(bs).trim());
		
		// Must finish before the workers start, because run reads signed and pubk.
		init();
		
		for(int i = 0;i < c;i++){
			Thread t = new Thread(new TestCapa());
			t.start();
		}
		
		int i = 1;
		long pt = 0;
		while(true){
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(TestCapa.t + " tasks in " + (i*5) + " seconds.");
			// The rate is the change over the last 5 seconds: t going from 1000 to 1600 gives 120
			// per second.
			System.out.println((TestCapa.t - pt)/5 + " tasks per second.");
			pt = TestCapa.t;
			i++;
		}
		
	}
	
	private static SM2PrivateKey prik = new SM2PrivateKey();
	private static SM2PublicKey pubk = new SM2PublicKey();
	
	private static byte[] plainText = "11111111".getBytes();
	
	private static byte[] signed;
	
	public static void init() throws Exception {
		System.out.println("init");
		SDFJNI.init();
		SDFJNI.generateSM2SignKeyPair(pubk, prik);
		signed = SDFJNI.SM2SignWithExternalKey(plainText, "SM3",
				prik.getD(), pubk, null);
	}
	
	public void run() {
		while (isrun) {
			try {
				SDFJNI.SM2VierifyWithExternalKey(plainText, "SM3",
						signed, pubk, null);	
				
				addCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void runSoftSign(){
		while (isrun) {
			try {
				SDFJNI.SM2SignWithExternalKey(plainText, "SM3",
						prik.getD(), pubk, null);	
				
				addCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void runInnerSign(){
		while (isrun) {
			try {
				SDFJNI.SM2SignWithInnerKey("1111".getBytes(), "SM3", 1, "11111111", null, null);	
				addCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// shared counter across all worker threads, so lock on the class
	private static synchronized void addCount(){
		t += 1;
	}
	
	@Override
	protected void finalize(){
		// isrun is cleared only here, so the workers keep looping until finalize runs.
		isrun = false;
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
	}

}
