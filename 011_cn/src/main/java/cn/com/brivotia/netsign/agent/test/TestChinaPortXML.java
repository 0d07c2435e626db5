/*
 * Defines main and test1, both with empty bodies, so running it does nothing.
 */
package cn.com.brivotia.netsign.agent.test;

public class TestChinaPortXML {

	public static void main(String[] args) throws Exception {

	}
	
	private static void test1() {

	}

}
