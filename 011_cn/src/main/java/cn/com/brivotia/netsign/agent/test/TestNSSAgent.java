/*
 * Configures NSSAgent with one NetSignService endpoint and runs test1. test1 generates a session
 * key pair, signs a fixed byte string with it and verifies that signature twice. The pair and the
 * signature flow from each call into the next, with the same algorithm and digest names passed
 * each time.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NSSAgent;
import cn.com.brivotia.netsign.agent.NetSignService;

public class TestNSSAgent
{
  public static void main(String[] args)
    throws Exception
  {
    NetSignService[] nss = { NetSignService.getInstance("10.20.89.242", 2222, 10000) };
    NSSAgent.initialize(nss, true);
    test1();
  }

  public static void test2()
    throws Exception
  {
    String sig = NSSAgent.rawSign("11111111".getBytes(), "test4hxb", "SHA256");
    System.out.println(sig);
  }

  public static void test1()
    throws Exception
  {
    String[] keypair = NSSAgent.generatedSessionKeyPair("testcmb", "ECDSAP256");
    System.out.println(keypair[0]);
    System.out.println(keypair[1]);
    String sig = NSSAgent.rawSignWithSessionKey("11111111".getBytes(), "testcmb", keypair, "ECDSAP256", "SHA256");
    System.out.println(sig);
    int ret = NSSAgent.rawSignVerifyWithSessionKey("11111111".getBytes(), sig, keypair, "ECDSAP256", "SHA256");
    System.out.println(ret);
    // This second check passes only keypair[0], the value printed first above, rather than the
    // whole pair.
    ret = NSSAgent.rawSignVerify("11111111".getBytes(), sig, "SHA256", keypair[0]);
    System.out.println(ret);
  }
}
