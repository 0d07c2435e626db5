/*
 * Computes the SHA-1 digest of a fixed XML fragment and prints it Base64-encoded.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.MessageDigest;

public class Testdigest {

	public static void main(String[] args) throws Exception {
		test1();
	}

	private static void test1() throws Exception{
		String a = "<SalesData>" +
				"<PaymentInfo xmlns=\"http://example.com/payment\" " +
				"id=\"SimonPayment\">" +
				"abc" +
				"</PaymentInfo>" +
				"</SalesData>";
		MessageDigest md = MessageDigest.getInstance("SHA1");
		// The string is hashed as written, with no XML canonicalization, and its bytes come from
		// the platform default charset.
		byte[] bs = md.digest(a.getBytes());
		System.out.println(Base64.encode(bs));
		
	}
}
