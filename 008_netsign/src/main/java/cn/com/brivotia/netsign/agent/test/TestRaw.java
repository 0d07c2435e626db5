/*
 * Load-tests raw signing or verification. main registers a JCE provider and starts the requested
 * number of TestRaw threads, each with its own NetSignAgent and certificate. It then polls until
 * all threads finish and prints the elapsed milliseconds. The provider must be registered before
 * any constructor runs, because the certificate factory is requested by the name INFOSEC.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgent;

import java.io.FileInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestRaw implements Runnable {

	private NetSignAgent nsa;
	private int count;
	private String issign;
	private X509Certificate cert;
	private Thread t;

	public TestRaw(int count, String issign) {
		try {
			nsa = new NetSignAgent();
			// If initialize throws, count stays zero and run makes no calls; if only the
			// certificate fails to load, count is set and verification runs with a null cert.
			nsa.initialize();
			this.count = count;
			this.issign = issign;
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
			cert = (X509Certificate) cf.generateCertificate(new FileInputStream(
					"/opt/infosec/NetSignServer20/NetSignServer/cert/dacert/threecert.cer"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		t = new Thread(this);
		t.start();
	}

	public void run() {
		try {
		for(int i = 0; i< count; i++) {
			// Exact, case-sensitive match: any other value, including TRUE, selects verification.
			if(issign.equals("true")) {
				nsa.rawSignature("111111".getBytes(), null, false);
			} else {
				String plaintext = "111111";
				String cryptotext = "m7tBCE43pcWon3wyRdlS9H35hk9b74L/ajyQRi1aZPnbkPYg5RJJV2HPwCXOxcA5kVb8cFMslcHHTedqFwBdliSyfnkqUMbT0JkO26MnCvzUegbPVeVBqLj5ArhjyikJTWHBG6JmdjMzvUirxHU29NAmfU3/rnKt8yW7+zQ4Yvc=";
				nsa.rawVerify(plaintext.getBytes(), cryptotext, null, cert);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * t is assigned only in start, so start must be called first, as main does.
	 */
	public boolean isAlive() {
		return t.isAlive();
	}

	// args: [0] "true" to sign, otherwise verify; [1] iterations per thread; [2] thread count
	public static void main(String[] args) {
		long start = System.currentTimeMillis();
		Security.addProvider(new InfosecProvider());
		int times = Integer.parseInt(args[1]);
		int threads = Integer.parseInt(args[2]);
		TestRaw trs[] = new TestRaw[threads];
		for(int i = 0; i < threads; i++) {
			trs[i] = new TestRaw(times, args[0]);
			trs[i].start();

		}
		boolean allstop = false;
		// Each pass sleeps 50 ms even after the last thread stops, so the printed time can include
		// up to 50 ms of waiting.
		while(!allstop) {
			allstop = true;
			for(int i = 0; i< threads; i++) {
				if( trs[i].isAlive()) {
					allstop = false;
				}
			}
			try {
			Thread.sleep(50);
			} catch (Exception e){}
		}
		start = System.currentTimeMillis() - start;
		System.out.println(start);
	}

}
