/*
 * Runs an endless encrypt-then-decrypt round trip through a signing server connection opened in
 * the constructor. Each pass encrypts a fixed plaintext for one certificate name, then decrypts
 * the cipher text with the same name and compares the result with the input. The agent's return
 * code is checked after each call. The process exits on a failed decryption or a mismatch; other
 * exceptions are printed and the loop goes on.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;

import java.security.cert.X509Certificate;

public class SaoMa_Sign {
	/**
	 * If opening the connection throws, the constructor only prints the error, so run1 still runs
	 * with whatever this field then holds.
	 */
	PBCAgent2G pbcAgent;
	/**
	 * Certificate subject used as the key identifier for both encryption and decryption in run1.
	 */
	String certID = "CN=5year,O=syn080924,C=cn";
	String encdn = certID;
	String certID1 = "hello";
	byte[] plainText = "111111111".getBytes();
	String digestAlg = "SHA1";
	String bankcode = "ECDS1";

	String cert2 = "MIIDuzCCAqOgAwIBAgIFO1OkHf0wDQYJKoZIhvcNAQELBQAwSzELMAkGA1UEBhMCY24xJjAkBgNVBAoMHUlORk9TRUMgVGVjaG5vbG9naWVzIFNIQTI1NklEMRQwEgYDVQQDDAthcHBTSEEyNTZJRDAeFw0xNzEwMjYwNTE3MjlaFw0yMDA0MTMwNTE3MjlaMC4xLDAqBgNVBAMMIzA0MUAwMjIz6K+B5Lmm566h55CGMzIzMjRAMTIzMzQzeWVzMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAigRRwTY5P4NE2EZr5oP5F+aUc+/XlVIubb/+PdjWYzInWjYoEWNPyejWSKUutbV7apRYwFLKNou87b2CDDfgmleNyk8Yb5bdtU991Y+h9Fw/JGftksMsXXtWXsnoPV1adfSqcb6H5Dk9K2I9xSWJnjcIjRGKqa1Xa3mpz7A38RWqGQr0fQmfFXfnqjj/Vgs0ENCDTKQ1hCjYzJ61KCjF9+vliFX5FCzSDU83C/2hjcFW1Ic5JLPvBaaEbU0n34EvZhDAp1BlEIO/fRHHrL75xznw1jQgo95ZKsmydc9+1mMt0IdatSzVE/+gLtvFcHFx1vR0YXsrOGjB6lchBP2lHQIDAQABo4HCMIG/MB8GA1UdIwQYMBaAFH7Y1LfmJCgtU3Gj5y5LqsCj3LsYMAkGA1UdEwQCMAAwZQYDVR0fBF4wXDBaoFigVqRUMFIxDTALBgNVBAMMBGNybDUxDDAKBgNVBAsMA2NybDEmMCQGA1UECgwdSU5GT1NFQyBUZWNobm9sb2dpZXMgU0hBMjU2SUQxCzAJBgNVBAYTAmNuMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQU3iBFoTRwGkcCfXF4YlwWO0aVSgYwDQYJKoZIhvcNAQELBQADggEBAKK3Nb/MtSTlrUS62uaJdeBLdMcBoQgQI/4piuOb8M7y4bEROCo2HON/CMbJjFLk+kpiQetAEX6NMLZhFhdiw9d/dh3a/lHICPqwKHMyc4NWeEwMSBZc7YKAUBakHTAXCWLT5fX3EONP1ae6UOw0fcVA7q/m4lSIqs9Fje3WcppeJw4uf9dkSXhRUUE1uULKjxEQ7D8FTux1Xkrs4VltNtz/+JLwqBrb7Lfblp3T6fMFab02ErCXNHSdip23caTWfqsPQA2+jRja0SsWSpEnvninytBWFETENXiacfQch7EY7lZTZXOB0H3MUxr25ovbpbG+wg/rtxz3xuQf40Advqc=";

	String cert1 = "MIIC3TCCAoCgAwIBAgIFQAJUQCQwDAYIKoEcz1UBg3UFADBhMQswCQYDVQQGEwJDTjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MSAwHgYDVQQDDBdDRkNBIEFDUyBURVNUIFNNMiBPQ0EzMTAeFw0xNzEwMTAxMzA2NDBaFw0yMjEwMTAxMzA2NDBaMIGHMQswCQYDVQQGEwJDTjEcMBoGA1UECgwTQ0ZDQSBURVNUIFNNMiBPQ0EzMTERMA8GA1UECwwITG9jYWwgUkExGTAXBgNVBAsMEE9yZ2FuaXphdGlvbmFsLTExLDAqBgNVBAMMIzA1MUDkuIrmtbfnpajmja7kuqTmmJPmiYBAQUFBQUFBQDEwMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEiLTPIfFgmZ1cBhGUckT2iDjgPiSWA5pobuxGM0YTOjj8m2amQOrepmxH44V7WC2jVrOaMKJJEQ4mO/suW8ETIaOB+zCB+DA/BggrBgEFBQcBAQQzMDEwLwYIKwYBBQUHMAGGI2h0dHA6Ly9vY3NwdGVzdC5jZmNhLmNvbS5jbjo4MC9vY3NwMB8GA1UdIwQYMBaAFATHvPlZAWk+jDQ2IGIYPN68tbsMMAwGA1UdEwEB/wQCMAAwOAYDVR0fBDEwLzAtoCugKYYnaHR0cDovLzIxMC43NC40Mi4zL09DQTMxL1NNMi9jcmwxNDYuY3JsMA4GA1UdDwEB/wQEAwIGwDAdBgNVHQ4EFgQUIVr8yEOqcsEx48dfk8/YQNpYcD0wHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMAwGCCqBHM9VAYN1BQADSQAwRgIhAIPdt4sdDU5eNSX4iN4F/XJKfGaS+8wj15M+W7wa45jWAiEApXBSvreFyFQdDA3OOhxdT+RmxhsDk0Ewri5pfp9R6Zs=";

	X509Certificate verifyCert;

	public static void main(String[] args) {
		SaoMa_Sign sign = new SaoMa_Sign();
		sign.run1();
	}

	public SaoMa_Sign() {

		try {

			pbcAgent = new PBCAgent2G();
			pbcAgent.openSignServer("10.20.85.34", 20014, "111");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void run1() {

		while (true) {
			try {
				System.nanoTime();
				System.out.println(System.getProperty("file.encoding"));
				// The agent reports success through getReturnCode rather than by throwing, so the
				// code is read right after each call. A value of -1 or below counts as failure.
				String enced = pbcAgent.CUPBCPEncrypt(plainText, certID);

				if (pbcAgent.getReturnCode() > -1) {
					System.out.println("cipher text:" + enced);
				} else {
					System.out.println("encrypt failed:" + pbcAgent.getReturnCode());
				}
				byte[] plain = pbcAgent.CUPBCPDecrypt(enced, certID);
				// A negative code here ends the whole process with exit status 0 instead of
				// retrying.
				if (pbcAgent.getReturnCode() > -1) {
					System.out.println("plain text:" + new String(plain));
				} else {
					System.out.println("decrypt failed:" + pbcAgent.getReturnCode());
					System.exit(0);
				}
				// Both byte arrays are turned into strings with the platform default charset
				// before comparing. The name of that charset is printed at the start of each pass.
				if (new String(plainText).equals(new String(plain)))
					System.out.println("扫码支付解密成功！");
				else {
					System.out.print("decrypt failed");
					System.exit(0);
				}
			} catch (Exception e) {
				// Stack traces go to standard output, so they appear in order with the progress
				// messages.
				e.printStackTrace(System.out);
			}
		}

	}
}
