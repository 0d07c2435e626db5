/*
 * Verifies the XML signatures in a file against a given X.509 certificate through
 * NetSignAgent.XMLAlipayVerify and prints each result's fields. main calls init, which configures
 * the agent from a properties file, and then testVerify. testVerify loads the certificate through
 * a CertificateFactory from the INFOSEC provider, reads the XML bytes, and walks the returned list
 * of XMLVerifyResult entries.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.XMLVerifyResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;

public class TestAlipayVerify {
    public static void init() {
        try {
            FileInputStream in = new FileInputStream("D:\\netsignagent.properties");
            PropertyResourceBundle prb = new PropertyResourceBundle(in);
            NetSignAgent.initialize(prb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void testVerify() throws Exception
    {
    	// Requesting the INFOSEC provider by name throws NoSuchProviderException unless a provider
    	// of that name is registered, and that exception propagates out of testVerify.
    	CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
        X509Certificate cert = (X509Certificate)cf.generateCertificate(new FileInputStream("D:\\alipay.cer")); 
        System.out.println(cert.getIssuerDN().toString());
    	 File xf = new File("d:\\taobao_sig.xml");	       
         FileInputStream fis = null;
         ArrayList result = null;
         try {
	         fis = new FileInputStream(xf);
	         // The buffer is sized from File.length() cast to int, so the whole file is read in
	         // one call.
	         byte[] xml = new byte[(int)xf.length()];	        
	         fis.read(xml);
	         // XMLAlipayVerify returns a raw ArrayList, and each element is cast to
	         // XMLVerifyResult in the loop below.
	         result = NetSignAgent.XMLAlipayVerify(xml, cert);
         }catch(FileNotFoundException e){
             e.printStackTrace();
         }catch(IOException e){
             e.printStackTrace();
         }catch(ServerProcessException e){
             e.printStackTrace();
         }catch(NetSignAgentException e){
             e.printStackTrace();
         }finally{
             if(fis != null) {
                 try {
                     fis.close();
                 }catch(Exception e) {
                     e.printStackTrace();
                 }
             }
         }
         // Each entry is printed field by field: issuer subject, the getNotAfter and getNotBefore
         // values, return code, signature id, subject, getSn and reference.
         for(int i = 0;i<result.size();i++){
        	 XMLVerifyResult xmlvr = (XMLVerifyResult)result.get(i);
        	 System.out.println(xmlvr.getIssuerSubject());
        	 System.out.println(xmlvr.getNotAfter());
        	 System.out.println(xmlvr.getNotBefore());
        	 System.out.println(xmlvr.getReturnCode());
        	 System.out.println(xmlvr.getSigId());
        	 System.out.println(xmlvr.getSubject());
        	 System.out.println(xmlvr.getSn());
        	 System.out.println(xmlvr.getReference());        	 
         }
    	
    }

    public static void main(String[] args) throws Exception {
        init();
        testVerify();
    }
}
