/*
 * Manual scenarios for the instance-based PBCAgent2G client. main registers InfosecProvider and
 * then runs testEnveloped. Each scenario calls openSignServer, which reports failure as a false
 * return rather than an exception, then runs envelope, raw-sign or certificate-chain calls and
 * prints the results. decryptEnvelope and decryptMSEnvelope return an Object[] that is read by
 * position: index 0 is Base64 plaintext text and the later slots are GenericCertificate objects.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.util.Base64;

import java.io.IOException;
import java.security.Security;

public class TestPBC2G {

	public static void main(String[] args) {

		Security.addProvider(new InfosecProvider());
		testEnveloped();
	}

	/**
	 * One connection is reused for 10000 rounds with a one-second pause after each, roughly 2.8
	 * hours in all. ifopen is computed only once, so if the open failed, every round just prints
	 * the failure message.
	 */
	private static void testEnveloped() {
		PBCAgent2G pbc = new PBCAgent2G();
		boolean ifopen = pbc.openSignServer("192.168.2.248", 8888, "123");
		for (int i = 0; i < 10000; i++) {
			testEnvelop(ifopen, pbc);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pbc.closeSignServer();
	}

	/**
	 * Stops early if the open fails; otherwise it signs the same 8 bytes 1000 times, discarding
	 * the results and printing the counter as progress.
	 */
	static void testRAWSign() {
		PBCAgent2G pbc = new PBCAgent2G();
		boolean ifopen = pbc.openSignServer("192.168.2.248", 40019, "1");
		if (!ifopen) {
			System.out.println("Connect Server Failed");
			return;
		}
		for (int i = 0; i < 1000; i++) {
			pbc.rawSign("11111111".getBytes(), null);
			System.out.println(i);
		}
	}

	static void testVerifyCertChain() {
		PBCAgent2G pbc = new PBCAgent2G();
		// A failed open is reported, but checkCertChain still runs afterwards.
		boolean ifopen = pbc.openSignServer("192.168.2.150", 40019, "1");
		if(!ifopen){
			System.out.println("open SignServer failed");
		}
		boolean chk = pbc.checkCertChain("CN=5year,O=syn080924,C=cn");
		System.out.println("chk:" + chk);
	}

	static void testEnvelop(boolean ifopen, PBCAgent2G pbc) {
		String subject = "CN=demousertestsm2,OU=netsign,O=infosec,C=CN";
		if (!ifopen) {
			System.out.println("Connect Server Failed");
		} else {
			String cipher = pbc.makeEnvelope("demouser".getBytes(), subject, null);
			System.out.println(pbc.getReturnCode());
			System.out.println(cipher);
			Object[] obj = pbc.decryptEnvelope(cipher, subject);
			// A null result skips all printing for that round.
			if (obj != null) {
				String plain = (String) obj[0];
				try {
					// The plaintext comes back as Base64 text, so it is decoded before printing to
					// match the original "demouser" bytes.
					System.out.println(new String(Base64.decode(plain)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				GenericCertificate genCert = (GenericCertificate) obj[1];
				System.out.println(genCert.getSubject());
				System.out.println(genCert.getSer_number());
				System.out.println(genCert.getIssuer_subject());
				System.out.println(genCert.getStart_time());
				System.out.println(genCert.getEnd_time());
			}
		}
	}

	static void testSignEnvelop() {
		PBCAgent2G pbc = new PBCAgent2G();
		boolean ifopen = pbc.openSignServer("192.168.2.147", 18888, "123123");
		String subject = "CN=demousertestsm2,OU=netsign,O=infosec,C=CN";
		String signSubject = "CN=5year,O=syn080924,C=cn";
		if (!ifopen) {
			System.out.println("Connect Server Failed");
		} else {
			// The signer's DN is passed before the recipient's DN, and only the recipient's DN is
			// given to decryptMSEnvelope.
			String cipher = pbc.makeMSEnvelope("demouser".getBytes(), signSubject, subject, null, null);
			System.out.println(pbc.getReturnCode());
			System.out.println(cipher);
			Object[] obj = pbc.decryptMSEnvelope(cipher, subject);
			if (obj != null) {
				String plain = (String) obj[0];
				try {
					System.out.println(new String(Base64.decode(plain)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				GenericCertificate genCert = (GenericCertificate) obj[1];
				System.out.println(genCert.getSubject());
				System.out.println(genCert.getSer_number());
				System.out.println(genCert.getIssuer_subject());
				System.out.println(genCert.getStart_time());
				System.out.println(genCert.getEnd_time());
				// The signed-envelope result carries a third slot with a second certificate,
				// printed with the same fields as the first.
				GenericCertificate genCert2 = (GenericCertificate) obj[2];
				System.out.println(genCert2.getSubject());
				System.out.println(genCert2.getSer_number());
				System.out.println(genCert2.getIssuer_subject());
				System.out.println(genCert2.getStart_time());
				System.out.println(genCert2.getEnd_time());
			}
		}
		pbc.closeSignServer();
	}

}
