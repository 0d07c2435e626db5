/*
 * Drives the CUPSTC operations of PBCAgent2G: installing a working key, decrypting, raw
 * sign/verify, and wrapping and unwrapping a working key under a certificate DN. main calls
 * testSetWorkingKey before testEncrypt, and both pass "3" as the last argument. Each scenario
 * opens its own agent through connectServer.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class TestCUPSTC {
	
	public static final String signCertDN="C=cn,O=INFOSEC Technologies RSA,CN=10year";

	public static void main(String[] args) {
		testSetWorkingKey();
		testEncrypt();

	}
	
	public static void testEncrypt(){
		PBCAgent2G agent = connectServer();
		String enc="szf4rQgw620lF8eCF0YIaH7D5YrHyn0a/VjRNutrXjdfoESd4vc2mVfavFYoAUTGQD0K7c1K0OZEy8OiDNr3rjcZOXFaxKOQvlL2GC+krQUvv5ji0YRuNBnhgEYEjBQeBqgtq581XTOLIK82zp/QqXu1ab72t8oU5lzO7aXJhqmRsTWkVTKUg4IDY2IYLbO3/2U1wJm+ypk8D3LwX6CHwtO57iZgBOn9zlUYcmMio7BmgESzU0XC30uvz6nuitWy";
		// Although named testEncrypt, this decrypts the fixed Base64 ciphertext above under "3".
		byte[] plain = agent.CUPSTCDecrypt(enc, "3");
		System.out.println(agent.getReturnCode());
		// isDebug is switched on just before logBinary is called on the decrypted bytes.
		ConsoleLogger.isDebug=true;
		ConsoleLogger.logBinary("plain", plain);
		System.out.println(new String(plain));
	}
	
	public static void testSetWorkingKey(){
		PBCAgent2G agent = connectServer();
		boolean ret = agent.CUPSTCSetWorkingKey("A2151B8D21DDE67A2D56EA92195B5141", "3");
		System.out.println(ret);
	}
	
	public static void testSign(){
		PBCAgent2G agent = connectServer();
		String signed = agent.CUPSTCRawSign("11111111".getBytes(), signCertDN, "SHA256");
		System.out.println(signed);
		// Verify reuses the same content, DN and "SHA256" that signed, so the result printed is
		// for a matching pair.
		boolean verified = agent.CUPSTCRawVerify("11111111".getBytes(), signed, signCertDN, "SHA256");
		System.out.println(verified);
		agent.closeSignServer();
		
	}

	
	public static void testEncryptWorkingKey(){
		PBCAgent2G agent = connectServer();
		// A 32-hex-digit key string is wrapped under signCertDN and then unwrapped with the same
		// DN, so dec can be compared with the input.
		String enc = agent.CUPSTCEncryptWorkingKey("12345678123456781234567812345678",signCertDN);
		System.out.println(enc);
		String dec = agent.CUPSTCDecryptWorkingKey(enc, signCertDN);
		System.out.println(dec);
		agent.closeSignServer();
	}
	
	private static PBCAgent2G connectServer(){
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "12345678");
		return agent;
	}
}
