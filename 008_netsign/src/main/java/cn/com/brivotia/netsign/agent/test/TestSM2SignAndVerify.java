/*
 * Load-tests SM2 attached signing and verification through NetSignAgent. init loads the agent
 * properties into a PropertyResourceBundle and passes it to initialize before any signing call.
 * test2 signs and verifies a fixed message ten thousand times. test1 makes one CMS attached
 * signature, verifies it and prints the signer certificate fields read from the result.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

public class TestSM2SignAndVerify {

    public static void main(String[] args) throws Exception {
        init();
        test2();

    }
    
    private static void init() {
    	try {
    		FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\exampleco\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
    		PropertyResourceBundle prb = new PropertyResourceBundle(in);
    		NetSignAgent.initialize(prb);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static void test2() throws Exception {
    	String signed=null;    	
    	for (int i=0;i<10000;i++) {
    		try {
    			NetSignResult result = NetSignAgent.attachedSignature("11111111".getBytes(), "O=exampleco,CN=perf_sm2test1", null, false);
    			signed = result.getStringResult("Base64_Signed_Text") ;
    			// The Base64 signed text goes straight back into verification and the result is
    			// not read, so only a thrown exception counts as failure.
    			result = NetSignAgent.attachedVerify(signed,null, true);
    		}
    		catch (Exception e) {
    			// Prints whatever signed holds: the previous iteration's value, or null if signing
    			// threw on the first pass.
    			System.out.println(signed);
    		}
			
    		// Progress line every 100 iterations, e.g. i=99 prints 100.
    		if ((i+1)%100==0) {
    			System.out.println(i+1);
    		}
    	} 	
    }
    	
    private static void test1() throws Exception {
    	NetSignResult result = NetSignAgent.CMSAttachedSignature("11111111".getBytes(), "CN=testsm2_1,O=exampleco", null, false);
		byte[] signed = result.getByteArrayResult("Base64_Signed_Text");
    	ConsoleLogger.logBinary("signed text", signed);
    	result = NetSignAgent.attachedVerify(signed,null, true);
    	System.out.println("ISSUER:" + result.getStringResult("Sign_Issuer_Subject"));
    	System.out.println("SN:" + result.getStringResult("Sign_Ser_Number"));
    	System.out.println("DN:" + result.getStringResult("Sign_Subject"));
    	System.out.println("NotBefore:" + result.getStringResult("Sign_Start_Time"));
    	System.out.println("NotAfter:" + result.getStringResult("Sign_End_Time"));
    	System.out.println("Plain Text:" + new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
    	result.getSignCert();
    }
}
