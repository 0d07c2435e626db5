/*
 * Parses a DER PKCS#10 request into a PKCS10Data by walking DERSegment cursors in the order the
 * standard fixes: request info, then signature algorithm, then signature. Inside the request info
 * it skips the version, turns the subject into an X509Name string and turns the key info into a
 * PublicKey; attributes are not read. main runs parse on a built-in Base64 sample and prints the
 * subject, key bytes and algorithm.
 */
package cn.com.brivotia.netsign.der.util;

import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JDKKeyFactory;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.util.Base64;

import java.security.PublicKey;
import java.security.Security;

public class PKCS10DataParser {
	static {
		// Runs once when the class loads; the JDK ignores a second addProvider for a provider name
		// that is already installed.
		Security.addProvider(new InfosecProvider());
	}

	public static PKCS10Data parse(byte[] data) throws Exception {
		PKCS10Data csr = new PKCS10Data();
		DERSegment derRoot = new DERSegment(data).getInnerDERSegment();
		DERSegment derTBS = derRoot.nextDERSegment();
		csr.setTbs(derTBS.getEncoded());

		DERSegment cri = derTBS.getInnerDERSegment();
		// The element passed over here is the request's version number.
		cri.nextDERSegment(); // skip
		// subject name reader
		byte[] subjectBS = cri.nextDERSegment().getEncoded();
		csr.setSubject(new X509Name((ASN1Sequence) ASN1Object.fromByteArray(subjectBS)).toString());
		// publickey reader
		byte[] pubkBS = cri.nextDERSegment().getEncoded();
		PublicKey pubk = JDKKeyFactory.createPublicKeyFromDERStream(pubkBS);
		csr.setPubk(pubk);
		DERSegment derAlg = derRoot.nextDERSegment();
		// The algorithm identifier's first inner element is its OID, and only that is kept; any
		// parameters after it are ignored.
		csr.setSignatureAlg(DERUtil.ASN12OID(derAlg.getInnerDERSegment().nextDERSegment().getInnerData()));
		DERSegment derSignature = derRoot.nextDERSegment();
		byte[] sigSrc = derSignature.getInnerData();
		// A DER bit string's content starts with an unused-bits count, so that byte is dropped: 71
		// content bytes give a 70-byte signature, and empty content would make the array size
		// negative.
		byte[] sig = new byte[sigSrc.length - 1];
		System.arraycopy(sigSrc, 1, sig, 0, sig.length);
		csr.setSignature(sig);

		return csr;
	}

	public static void main(String[] args) throws Exception {

		String p10 = "MIIB3zCCAYQCAQAwajELMAkGA1UEBhMCY24xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcMB0JlaWppbmcxEjAQBgNVBAoMCUVQQ0NfdGVzdDEMMAoGA1UECwwDc20yMRUwEwYDVQQDDAxpbmZvc2VjX3Rlc3QwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAT3UdegxFBXpdAkz8OausnUu/7AVR2FbbdUb7HkAkNjaZsMkjW4kiPgjjJKZStqSxgfcfRRi4HWguObLnMEPkVloIG3MBMGCSqGSIb3DQEJBxMGMTExMTExMIGfBgkqhkiG9w0BCT8EgZEwgY4CAQEEgYgAtAAAAAEAAPdR16DEUFel0CTPw5q6ydS7/sBVHYVtt1RvseQCQ2NpAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACbDJI1uJIj4I4ySmUraksYH3H0UYuB1oLjmy5zBD5FZQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAMAwGCCqBHM9VAYN1BQADRwAwRAIg2XRA0n5/GHa19RZKYhyf6Uff05xXLWEmrb8HCmGWFicCILJMmEtKzgVkI7Bp81/O+Jhh4KE0rcEqAn7zHCfrLkCl";
		PKCS10Data csr = parse(Base64.decode(p10));
		System.out.println(csr.getSubject());
		ConsoleLogger.logBinary("pubk", csr.getPubk().getEncoded());
		System.out.println(csr.getSignatureAlg());
	}
}
