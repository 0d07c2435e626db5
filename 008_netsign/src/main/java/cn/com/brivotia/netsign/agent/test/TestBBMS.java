/*
 * Runs two sign-then-verify round trips through ISignatureServiceImpl against a remote signing
 * server given by the static host, port and password fields. Each test signs the bytes of
 * "11111111" with the named certificate and prints the result. It only goes on to verify if
 * signing succeeded. A null signature, null certificate info or false verification result prints
 * the code from getReturnCode and ends that test early. main runs the P7 case first and then the
 * P1 case.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.jalsara.bbms.common.X509CertInfo;
import cn.com.brivotia.netsign.agent.ISignatureServiceImpl;

public class TestBBMS {

	private static String ip = "10.20.89.240";
    private static int port = 10001;
    private static String passwd = "<password>";
    
	public static void main(String[] args) {
		testP7Sign();
		testP1Sign();
	}
	/**
     * 功能: P7签名并验签
     */
    private static void testP7Sign() {
        String certname = "C=cn,O=rsaRAgw,CN=10year";
        String plainText = "11111111";
        ISignatureServiceImpl infosig = new ISignatureServiceImpl();
        // A null return means signing failed; the reason is available only through getReturnCode
        // on the same instance.
        String p7 = infosig.p7SignMsg(plainText.getBytes(), certname, passwd, ip, port);
        if (p7 == null) {
			System.out.println("return code:" + infosig.getReturnCode());
			return;
        } else {
			System.out.println("p7sign successed");
			System.out.println("signed text:\n" + p7);
        }
        // P7 verification returns the signer's certificate info rather than a flag; its body bytes
        // are printed as text.
        X509CertInfo ci = infosig.p7VerifySignMsg(plainText.getBytes(), p7, ip, port, passwd);
        if (ci == null) {
			System.out.println("return code:" + infosig.getReturnCode());
			return;
        } else {
			System.out.println("p7verify successed");
			System.out.println("cert:\n" + new String(ci.getBody()));
        }
    }
    /**
     * 功能: P1签名并验签
     */
    private static void testP1Sign() {
    	String certname = "C=cn,O=rsaRAgw,CN=10year";
    	String plainText = "11111111";
    	ISignatureServiceImpl infosig = new ISignatureServiceImpl();
    	String p7 = infosig.p1SignMsg(plainText.getBytes(), certname, passwd, ip, port);
    	if (p7 == null) {
    		System.out.println("return code:" + infosig.getReturnCode());
    		return;
    	} else {
    		System.out.println("p1sign successed");
    		System.out.println("signed text:\n" + p7);
    	}
    	// Unlike the P7 call, P1 verification is given the certificate name again and reports only
    	// a boolean, so failure details again come from getReturnCode.
    	boolean ret = infosig.p1VerifySignMsg(plainText.getBytes(), p7, certname, null,ip, port, passwd);
    	if (!ret) {
			System.out.println("return code:" + infosig.getReturnCode());
			return;
    	} else {
    		System.out.println("p1verify successed");
    	}
    	
    }
}
