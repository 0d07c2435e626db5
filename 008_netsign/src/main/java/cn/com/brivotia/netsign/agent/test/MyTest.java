/*
 * Runs manual checks against a remote sign server through one shared PBCAgent2G. main opens the
 * server connection with a password and turns on debug output. It then verifies a detached
 * signature over the bytes of "test" and prints the agent's return code, then closes the
 * connection. The SM4 methods encrypt and decrypt fixed samples under the shared key in several
 * mode and padding strings, and print lengths, hex and equality checks. Every test method depends
 * on main opening the connection first and closing it only after the tests finish.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.base.util.Utils;

import java.util.Arrays;

public class MyTest {

	/**
	 * Shared by every test method; assigned and opened only in main.
	 */
	public static PBCAgent2G agent;
	/**
	 * Passed unchanged as the SM4 key to every symmEncrypt and symmDecrypt call below.
	 */
	public static byte[] key=null;
	public static void main(String[] args) {
		agent = new PBCAgent2G();
		agent.openSignServer("10.20.61.186", 20000, "123");
		
		agent.isDebug(true);
		
		
		testVerify();

		// Closed only after the tests return, because they all use the open connection.
		agent.closeSignServer();
	}
	private static void testVerify() {
		String crypto="MIIDKAYJKoZIhvcNAQcCoIIDGTCCAxUCAQExDjAMBggqgRzPVQGDEQUAMAsGCSqGSIb3DQEHAaCCAj4wggI6MIIB3qADAgECAgYAouiSsGowDAYIKoEcz1UBg3UFADA6MQswCQYDVQQGEwJDTjEUMBIGA1UECgwLR1RKQSBTTTIgQ0ExFTATBgNVBAMMDEdUSkEgVEVTVCBDQTAeFw0xOTEwMjMxOTA2MTRaFw0yMDEwMjMxOTA2MTRaMFcxCzAJBgNVBAYTAkNOMRQwEgYDVQQKDAtHVEpBIFNNMiBDQTEyMDAGA1UEAwwpamFja0A5MzFCMzA5RS1GNUM3LTExRTYtOUEyOS0wODk0RUYzQUI4NTYwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAR8oCWbeKkiE6ObxeyIY5nQzogtofXk7UanN3Gynl1TsE6rhEd4Zn53/6ivRKolLLHq0IUrO2dupSqGMHkBs9mOo4GwMIGtMB8GA1UdIwQYMBaAFDTT0qOp+9ubz8BvhNp2NjOl+mYnMAkGA1UdEwQCMAAwUwYDVR0fBEwwSjBIoEagRKRCMEAxDTALBgNVBAMMBGNybDExDDAKBgNVBAsMA2NybDEUMBIGA1UECgwLR1RKQSBTTTIgQ0ExCzAJBgNVBAYTAkNOMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQUxaPsrk/fHx6jck+Wq1VN0PbXyg0wDAYIKoEcz1UBg3UFAANIADBFAiAlz3eEVGDtQFSA9Xha1D/vlxh63N+MtAP4JcCkfXt05wIhAMx49g310QeRdLiL4lBEicqkP+cZ77XuP5Dl3rUFb37HMYGwMIGtAgEBMEQwOjELMAkGA1UEBhMCQ04xFDASBgNVBAoMC0dUSkEgU00yIENBMRUwEwYDVQQDDAxHVEpBIFRFU1QgQ0ECBgCi6JKwajAMBggqgRzPVQGDEQUAMAwGCCqBHM9VAYItBQAERjBEAiBGSmBe5PvIh2UJ552qF4sgDhUcpbubjop1v34q1xzmTgIgGxZlyIFqlWBZSuNGMqkm8o4mDGXschmRJ8hyq4gXLLI=";
		// Detached form: the signed data is given separately from the signature. The outcome is
		// read afterwards from getReturnCode, not from a return value.
		agent.dettachedVerify("test".getBytes(), crypto);
		System.out.println(agent.getReturnCode());
	}
	
	private static void testSM4ECB() {
		// plain16 is 32 hex digits, which is 16 bytes, exactly one SM4 block. plain7 is 14 hex
		// digits, which is 7 bytes, shorter than one block.
		byte[] plain16=Utils.hexString2ByteArray("00112233445566778899aabbccddeeff");
		byte[] plain7=Utils.hexString2ByteArray("00112233445566");
		byte[] enc=null;
		byte[] dec=null;
		
		//SM4 ECB
		{
			System.out.println("/************test SM4/ECB/NoPadding*************/");
			// 7 bytes is not a multiple of the 16-byte block, so this case shows what the agent
			// returns for unpadded short data. The output is printed rather than compared.
			enc=agent.symmEncrypt(plain7, key, "SM4", "/ECB/NoPadding");
			System.out.println("plain length : "+plain7.length);
			System.out.println("plain :"+Utils.toHexString(plain7));
			System.out.println("SM4/ECB/NoPadding enc length:"+enc.length);
			System.out.println("SM4/ECB/NoPadding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/NoPadding");
			System.out.println("SM4/ECB/NoPadding dec length:"+dec.length);
			System.out.println("SM4/ECB/NoPadding dec:"+Utils.toHexString(dec));
			
			enc=agent.symmEncrypt(plain16, key, "SM4", "/ECB/NoPadding");
			System.out.println("plain length : "+plain16.length);
			System.out.println("plain :"+Utils.toHexString(plain16));
			System.out.println("SM4/ECB/NoPadding enc length:"+enc.length);
			System.out.println("SM4/ECB/NoPadding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/NoPadding");
			// For the full block, the round trip is checked with Arrays.equals instead of by eye.
			System.out.println("SM4/ECB/NoPadding dec is :"+Arrays.equals(dec, plain16));
		}
		{
			System.out.println("/************test SM4/ECB/PKCS5Padding*************/");
			// Under standard PKCS padding with a 16-byte block, the 7-byte input gets 9 pad bytes
			// of value 9, giving 16 bytes of ciphertext.
			enc=agent.symmEncrypt(plain7, key, "SM4", "/ECB/PKCS5Padding");
			System.out.println("plain length : "+plain7.length);
			System.out.println("plain :"+Utils.toHexString(plain7));
			System.out.println("SM4/ECB/PKCS5Padding enc length:"+enc.length);
			System.out.println("SM4/ECB/PKCS5Padding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/PKCS5Padding");
			System.out.println("SM4/ECB/PKCS5Padding dec is :"+Arrays.equals(dec, plain7));
			
			// A 16-byte input gets one whole extra pad block of sixteen bytes of value 16, so the
			// ciphertext is 32 bytes.
			enc=agent.symmEncrypt(plain16, key, "SM4", "/ECB/PKCS5Padding");
			System.out.println("plain length : "+plain16.length);
			System.out.println("plain :"+Utils.toHexString(plain16));
			System.out.println("SM4/ECB/PKCS5Padding enc length:"+enc.length);
			System.out.println("SM4/ECB/PKCS5Padding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/PKCS5Padding");
			System.out.println("SM4/ECB/PKCS5Padding dec is :"+Arrays.equals(dec, plain16));
		}
		{
			System.out.println("/************test SM4/ECB/PKCS7Padding*************/");
			// PKCS7 padding with a 16-byte block gives the same lengths as the PKCS5 case above,
			// 16 and 32 bytes.
			enc=agent.symmEncrypt(plain7, key, "SM4", "/ECB/PKCS7Padding");
			System.out.println("plain length : "+plain7.length);
			System.out.println("plain :"+Utils.toHexString(plain7));
			System.out.println("SM4/ECB/PKCS7Padding enc length:"+enc.length);
			System.out.println("SM4/ECB/PKCS7Padding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/PKCS7Padding");
			System.out.println("SM4/ECB/PKCS7Padding dec is :"+Arrays.equals(dec, plain7));
			
			
			enc=agent.symmEncrypt(plain16, key, "SM4", "/ECB/PKCS7Padding");
			System.out.println("plain length : "+plain16.length);
			System.out.println("plain :"+Utils.toHexString(plain16));
			System.out.println("SM4/ECB/PKCS7Padding enc length:"+enc.length);
			System.out.println("SM4/ECB/PKCS7Padding enc:"+Utils.toHexString(enc));
			dec=agent.symmDecrypt(enc, key, "SM4", "/ECB/PKCS7Padding");
			System.out.println("SM4/ECB/PKCS7Padding dec is :"+Arrays.equals(dec, plain16));
		}
		
		{//create iv for one sm4 mode	
			System.out.println("/************test SM4/ECB/NoPadding iv*************/");
			byte[] iv=Utils.hexString2ByteArray("00000000000000000000000000000000");
			try{
				// This overload returns an array, and only its first element is used as the
				// ciphertext. The extra argument is passed as null in both calls.
				enc=agent.symmEncrypt(plain16, key, null, "SM4", "/ECB/NoPadding")[0];
				System.out.println("plain length : "+plain16.length);
				System.out.println("plain :"+Utils.toHexString(plain16));
				System.out.println("SM4/ECB/NoPadding enc length:"+enc.length);
				System.out.println("SM4/ECB/NoPadding enc:"+Utils.toHexString(enc));
				dec=agent.symmDecrypt(enc, key, null, "SM4", "/ECB/NoPadding");
				System.out.println("SM4/ECB/NoPadding dec length:"+dec.length);
				System.out.println("SM4/ECB/NoPadding dec:"+Utils.toHexString(dec));
				System.out.println("SM4/ECB/NoPadding dec is :"+Arrays.equals(dec, plain16));
			}catch(Exception e)
			{
				// The exception itself is dropped and only a fixed message is printed, so no
				// detail of the failure is shown.
				System.out.println("exception error");
			}



		}
	}
	
	private static void testSM4CBC() {
		byte[] plain16=Utils.hexString2ByteArray("00112233445566778899aabbccddeeff");
		byte[] plain7=Utils.hexString2ByteArray("00112233445566");
		byte[] enc=null;
		byte[] dec=null;
		
		//SM4 CBC
		{
			System.out.println("/************test SM4/CBC/NoPadding*************/");
			// CBC without padding is run only on the 16-byte sample, one full block.
			enc=agent.symmEncrypt(plain16, key, "SM4", "/CBC/NoPadding");
			System.out.println("plain length : "+plain16.length);
			System.out.println("plain :"+Utils.toHexString(plain16));
			System.out.println("SM4/CBC/NoPadding enc length:"+enc.length);
			System.out.println("SM4/CBC/NoPadding enc:"+Utils.toHexString(enc));
			// Decryption must use the same key and mode string as encryption to get the plaintext
			// back.
			dec=agent.symmDecrypt(enc, key, "SM4", "/CBC/NoPadding");
			System.out.println("SM4/CBC/NoPadding dec length:"+dec.length);
			System.out.println("SM4/CBC/NoPadding dec:"+Utils.toHexString(dec));
		}
	}
}
