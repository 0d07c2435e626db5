/*
 * A sample program for a signing agent's verification calls. main gets an agent from
 * NSAgentFactory and reports any NSAgentException by its error code and message. Each test method
 * builds its inputs, calls one agent verify method (attached, detached or raw), and branches on
 * the NSResult return code. It prints either the result's transaction and certificate details or
 * the error code. The raw variants first parse an X.509 certificate from a local file and return
 * early if that fails.
 */
package cn.com.brivotia.netsign.agent.sample;

import cn.com.brivotia.netsign.agent.CCBNSAgent;
import cn.com.brivotia.netsign.agent.NSAgentFactory;
import cn.com.brivotia.netsign.agent.NSResult;
import cn.com.brivotia.netsign.agent.exception.NSAgentException;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Sample {
	/**
	 * The factory result is cast to CCBNSAgent, so a ClassCastException from the cast would escape
	 * the NSAgentException handler below.
	 */
	public static void main(String[] args) {
		try {
			//Create Netsign Agent by NSAgentFactory; 
			CCBNSAgent agent = (CCBNSAgent) NSAgentFactory.createNSAgent();
			//make test here
		} catch (NSAgentException e) {  //Catch the NSAgentException if throwed.
			// The error code comes from the exception itself, not from an NSResult.
			System.out.println("ErrorCode:" + e.getErrorCode());
			System.out.println("ErrorMsg:" + e.getMessage());
		}
	}
	/**
	 * test the method of attachedVerify.
	 * @param agent NSAgent
	 */
	private static void testAttachedVerify(CCBNSAgent agent) {
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";
		NSResult result;
		// In the attached form the signed text carries the content, so the plain text is read back
		// from the result rather than passed in.
		result = agent.attachedVerify(signedText,transID,certAuth);
		
		// Only the exact string 000000 counts as success here; any other code is printed with no
		// further details.
		if (result.getReturnCode().equals("000000")) {
			System.out.println("流水号：" + result.getTransID());
			// new String decodes the returned bytes with the platform default charset.
			System.out.println("原文：" + new String(result.getPlainText()));
			System.out.println("签名证书主题：" + result.getSubject());
			System.out.println("签名证书序列号：" + result.getSerialNumber());
			System.out.println("颁发者主题：" + result.getIssuerSubject());
			System.out.println("生效日期：" + result.getNotBefore());
			System.out.println("过期日期：" + result.getNotAfter());
			
		} else {
			System.out.println("ErrorCode:" + result.getReturnCode());
		}		
	}
	/**
	 * test the method of attachedVerify.
	 * @param agent NSAgent
	 */
	private static void testAttachedVerify2(CCBNSAgent agent) {
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";
		int platform = 4;
		NSResult result;
		// Same flow as testAttachedVerify, but the platform value 4 is passed between the signed
		// text and the transaction ID.
		result = agent.attachedVerify(signedText,platform,transID, certAuth);

		if (result.getReturnCode().equals("000000")) {
			System.out.println("流水号：" + result.getTransID());
			System.out.println("原文：" + new String(result.getPlainText()));
			System.out.println("签名证书主题：" + result.getSubject());
			System.out.println("签名证书序列号：" + result.getSerialNumber());
			System.out.println("颁发者主题：" + result.getIssuerSubject());
			System.out.println("生效日期：" + result.getNotBefore());
			System.out.println("过期日期：" + result.getNotAfter());

		} else {
			System.out.println("ErrorCode:" + result.getReturnCode());
		}
	}
	
	/**
	 * test the method of detachedVerify
	 * @param agent NSAgent
	 */
	private static void testDetachedVerify(CCBNSAgent agent) {
		// getBytes encodes with the platform default charset, so these are the exact bytes the
		// detached signature is checked against.
		byte[] plainText = "111111".getBytes();
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";

		NSResult result;
		// The detached form takes the plain text separately, so the success branch prints no
		// original text.
		result = agent.detachedVerify(plainText,signedText,transID, certAuth);
		
		if (result.getReturnCode().equals("000000")) {
			System.out.println("流水号：" + result.getTransID());
			System.out.println("签名证书主题：" + result.getSubject());
			System.out.println("签名证书序列号：" + result.getSerialNumber());
			System.out.println("颁发者主题：" + result.getIssuerSubject());
			System.out.println("生效日期：" + result.getNotBefore());
			System.out.println("过期日期：" + result.getNotAfter());
			
		} else {
			System.out.println("ErrorCode:" + result.getReturnCode());
		}				
	}
	
	/**
	 * test the method of detachedVerify
	 * @param agent NSAgent
	 */
	private static void testDetachedVerify2(CCBNSAgent agent) {
		byte[] plainText = "111111".getBytes();
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";
		int platform = 4;

		NSResult result;
		result = agent.detachedVerify(plainText,signedText, platform, transID, certAuth);
		
		if (result.getReturnCode().equals("000000")) {
			System.out.println("流水号：" + result.getTransID());
			System.out.println("签名证书主题：" + result.getSubject());
			System.out.println("签名证书序列号：" + result.getSerialNumber());
			System.out.println("颁发者主题：" + result.getIssuerSubject());
			System.out.println("生效日期：" + result.getNotBefore());
			System.out.println("过期日期：" + result.getNotAfter());
			
		} else {
			// Unlike testDetachedVerify, the failure branch also prints the transaction ID.
			System.out.println("流水号：" + result.getTransID());
			System.out.println("ErrorCode:" + result.getReturnCode());
		}				
	}
	
	
	/**
	 * test the method of rawVerify
	 * @param agent NSAgent
	 */
	private static void testRAWVerify(CCBNSAgent agent){
		byte[] plainText = "111111".getBytes();
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";
		
		X509Certificate cert = null;
		FileInputStream in = null;
		try {
			 in = new FileInputStream("d:/temp/test.cer");
			 // generateCertificate reads one certificate from the stream, in DER or Base64 PEM
			 // form.
			 CertificateFactory cf = CertificateFactory.getInstance("X.509");
			 cert = (X509Certificate) cf.generateCertificate(in);
		 } catch (Exception e) {
		 	// Any failure opening or parsing the file returns before the agent is called, so
		 	// rawVerify never sees a null certificate.
		 	System.out.println("构造证书失败：" + e.toString());
		 	return;
		 } finally {
		 	// The stream is closed on both the success and failure paths, and close errors are
		 	// dropped so they cannot replace the parse outcome.
		 	try {
		 		if (in != null) {
		 			in.close();
		 		}
		 	} catch (Exception e) {			
		 	}
		 }
		 
		 NSResult result = agent.rawVerify(plainText,signedText,cert,transID, certAuth);
		 // The transaction ID is printed before the return code is checked, so it appears whether
		 // verification passed or failed.
		 System.out.println("流水号：" + result.getTransID());
		 if (result.getReturnCode().equals("000000")) {
		 	System.out.println("Verify successed");
		 }else{
		 	System.out.println("ErrorCode:" + result.getReturnCode());
		 }	
		
	}
	
	/**
	 * test the method of rawVerify
	 * @param agent NSAgent
	 */
	private static void testRAWVerify2(CCBNSAgent agent){
		byte[] plainText = "111111".getBytes();
		String signedText = ".....";
		String transID = ".....";
		String certAuth = ".....";
		int platform = 4;

		X509Certificate cert = null;
		FileInputStream in = null;
		try {
			 in = new FileInputStream("d:/temp/test.cer");
			 CertificateFactory cf = CertificateFactory.getInstance("X.509");
			 cert = (X509Certificate) cf.generateCertificate(in);
		 } catch (Exception e) {
		 	System.out.println("构造证书失败：" + e.toString());
		 	return;
		 } finally {
		 	try {
		 		if (in != null) {
		 			in.close();
		 		}
		 	} catch (Exception e) {			
		 	}
		 }
		 
		 // This variant adds the platform argument after the certificate and, unlike
		 // testRAWVerify, does not print the transaction ID.
		 NSResult result = agent.rawVerify(plainText,signedText,cert, platform, transID, certAuth);
		 if (result.getReturnCode().equals("000000")) {
		 	System.out.println("Verify successed");
		 }else{
		 	System.out.println("ErrorCode:" + result.getReturnCode());
		 }	
		
	}	
}
