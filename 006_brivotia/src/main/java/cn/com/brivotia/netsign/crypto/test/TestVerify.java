/*
 * Tester implementation whose test and init are empty, so each load-test call does nothing.
 */
package cn.com.brivotia.netsign.crypto.test;

public class TestVerify implements Tester {
	private byte[] n = null;
	private byte[] e = null;
	private static boolean inited = false;
	private byte[] sign = null;

	public void test() {
	}

	public void init() {
	}

	public static void main(String[] args) {

	}
}
