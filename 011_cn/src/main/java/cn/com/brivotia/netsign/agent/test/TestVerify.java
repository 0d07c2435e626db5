/*
 * Loads agent settings from a local properties file, then reads an enveloping XML signature file
 * and prints the size of the list that the agent's verification call returns.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;

public class TestVerify {

	public static void init() {
		try {
			FileInputStream in = new FileInputStream("D:\\netsignagent.properties");
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			NetSignAgent.initialize(prb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void verify() throws Exception{
		FileInputStream fis = new FileInputStream("d:\\test_sig_enveloping.xml");
		byte[] xml = new byte[fis.available()];
		fis.read(xml);
		fis.close();
		ArrayList list = NetSignAgent.XMLSignatureVerify(xml, false, false);
		System.out.println(list.size());
	}

	public static void main(String[] args) throws Exception {
		init();
		verify();
	}

}
