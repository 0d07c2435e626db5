/*
 * Prints the current millisecond time with the digits 123213 appended as text, not added.
 */
package cn.com.brivotia.netsign.agent.test;

public class TestSHLC {

	public static void main(String[] args) {
		System.out.println("" + System.currentTimeMillis() + 123213);
	}
}
