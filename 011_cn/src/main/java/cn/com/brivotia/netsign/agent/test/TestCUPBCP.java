/*
 * Manual driver that opens a PBCAgent2G session to a sign server, runs one scenario and prints the
 * outcome to standard output; main runs only testEncrypt. After each agent call the scenarios read
 * agent.getReturnCode() and treat any value above -1 as success. The encrypt and sign scenarios
 * close the session in a finally block, so it is released even when a call throws.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;

public class TestCUPBCP {

	
	/**
	 * The same DN string is the certificate identifier for both the encrypt/decrypt and the
	 * sign/verify calls, and plain uses the platform default charset.
	 */
	private static String certID="CN=5year,O=syn080924,C=cn";
	private static byte[] plain = "11111111".getBytes();
	private static String digestAlg="SHA1";
	
	public static void main(String[] args) throws Exception {
			testEncrypt();
	}
	
	/**
	 * Returns an agent whose session is already open; each caller must call closeSignServer on it.
	 */
	private static PBCAgent2G connectServer(){
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.85.34", 50005, "12345678");
		return agent;
	}
	
	
	private static void testDecrypt(){
		String enced="sOMiMk6FML2VS3Tr+TqWQOf1mTqPDJc6g1NZ1Gik00ikyTqdmVOHWzUMYt/RWEBDgzCA7/+L2YdLszfNDWB3pS4Mv2i3if64DuxCi/7CT7u3C0jROcOUJvVlTBXzgscb9mD5lxaBiUj9O++ovLoI1VEnxtVuCKneAguGyF+Y2gDj+/Me6AykXhfx04CU06npUQE9ykInRQ2I8aYMVullmDLkvGoOI1iGsXrheC1qslGTXS7pNwQn52vlZ/++TrwfeMt8A/m39xaMMMjRiUuOPHZsT4pIra7NtOZIZlnfR8GZMg/R6ugBT5XjWTspiwB7lX8knIABwc1k65aUyM2BQw==";
		String certid="1002632709";
		PBCAgent2G agent = connectServer();
		byte[] plain = agent.CUPBCPDecrypt(enced, certid);
		System.out.println(agent.getReturnCode());
		System.out.println(new String(plain));
		
	}
	
	private static void testEncrypt(){
		
		PBCAgent2G agent = connectServer();
		try {
		
		String enced = agent.CUPBCPEncrypt(plain, certID);
		
		if(agent.getReturnCode()>-1){
			System.out.println("cipher text:"+enced);
		}else{
			System.out.println("encrypt failed:"+agent.getReturnCode());
		}
		
		// Decrypts the cipher just produced under the same certID to complete the round trip; this
		// local plain shadows the static field.
		byte[] plain = agent.CUPBCPDecrypt(enced, certID);
		
		if(agent.getReturnCode()>-1){
			System.out.println("plain text:"+new String(plain));
		}else{
			System.out.println("decrypt failed:"+agent.getReturnCode());
		}
		}finally{
			if(agent!=null)agent.closeSignServer();
		}
	}
	
	private static void testSign(){
		PBCAgent2G agent = connectServer();
		try{
			String sig = agent.CUPBCPRawSign(plain, certID, digestAlg);
			if(agent.getReturnCode()>-1){
				System.out.println("signed text:"+sig);
			}else{
				System.out.println("sign failed:"+agent.getReturnCode());
			}
		
			// Verify must get the same plain, certID and digestAlg that produced sig, or the check
			// fails.
			boolean ret = agent.CUPBCPRawVerify(plain, sig, certID, digestAlg);
			if(!ret){
				System.out.println("verify failed:"+agent.getReturnCode());
			}else{
				System.out.println("verify successed.");
			}
		}finally{
			if(agent!=null)agent.closeSignServer();
		}
	}

}
