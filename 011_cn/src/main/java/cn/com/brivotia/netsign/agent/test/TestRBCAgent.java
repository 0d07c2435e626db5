/*
 * Runs signing calls through RBCAgent and PBCAgent2G and prints what comes back; main runs only
 * test4. Each test builds an agent and connects with a host, a port and a third string. It then
 * signs fixed bytes for a subject DN.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.agent.RBCAgent;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.UnsupportedEncodingException;

public class TestRBCAgent {

    public static String msg =
            "2015100900000714|2015-07-24T14:17:18|yuan|0000WC15100900000676|2015100900000714|OTF|CNY1.00|2015-05-05|URGT|SPDBCNSH"
                    + "XXX|BKCHCNBJXXX|付款行名称|98300154740001532|浦发|农行|ABOCCNBJXXX农行|shkrzh|跨境附言|"
                    + "/Document/FICdtTrf/CdtTrfTxInf|2015-10-09|";

    public static String signedData =
            "MEMCH1o+zgyrU2nI47H6it/4NTfs+s+SYgOA/DOuocVH3FoCICJr0w4PUW57tC0lvGc/72yrYW67AWhKM9ozhK40KYG9";
    public static String dn =
            "C=cn,O=CFCA TEST CA,OU=CIPS,OU=Enterprises,CN=041@7SPDBCNSHXXX@cips@00000003";
    public static byte[] plaintext = null;

    public static void main(String[] args) {
        test4();

    }

    private static void test4() {
        RBCAgent agent = new RBCAgent();
        agent.Connect("10.20.89.240", "10001", "11111111");
        ConsoleLogger.isDebug = true;

        // Signs the same three bytes ten times over one connection, decoding each Base64 result
        // and logging it as binary.
        for (int i = 0; i < 10; i++) {
            String result = agent.rawSign("111".getBytes(), "O=infosec,CN=sm2_rev");
            ConsoleLogger.logBinary("signed", Base64.decode(result));
        }
    }

    private static void test1() {
        RBCAgent agent = new RBCAgent();
        // This is a static call, so the mode is not tied to this agent instance; it is made before
        // Connect.
        RBCAgent.setConnectionMode(1);
        agent.Connect("192.168.2.248", "40019", "11111111");

        String signed = agent.detachedSign("11111111".getBytes(), "CN=5year,O=syn080924,C=cn");

        System.out.println(signed);

        // Verifies the detached signature against the same content bytes it was made over, then
        // prints the certificate returned by the verify.
        GenericCertificate cert = agent.detachedVerify("11111111".getBytes(), signed);

        System.out.println(cert.getBase64Cert());
    }

    private static void test2() {
        RBCAgent agent = new RBCAgent();
        RBCAgent.setConnectionMode(1);
        agent.Connect("10.20.60.115", "6010", "11111111");
        agent.setEncoding("UTF-8");
        String result = null;
        try {
            // The DN goes through a UTF-8 encode and decode, then a GBK encode and decode. This DN
            // is all ASCII, so each round trip gives back the same string and rawSign sees the
            // literal DN.
            result =
                    agent.rawSign("111".getBytes(),
                            new String(new String(
                                    "C=CN,O=CFCA Operation CA2,OU=NCS2,OU=Enterprises,CN=041@Z402100000018@BeiJing@00000002"
                                            .getBytes("UTF-8"),
                                    "UTF-8").getBytes("GBK"), "GBK"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // result stays null when rawSign throws, so in that case this prints null.
        System.out.println("RBC ----  " + result);
    }

    private static void test3() {
        PBCAgent2G agent = new PBCAgent2G();
        agent.openSignServer("10.20.60.115", "6010", "11111111");

        // Starts as an empty string, so a failed call prints an empty result rather than null;
        // only UnsupportedEncodingException is caught here.
        String result = "";
        try {
            result =
                    agent.rawSign("111".getBytes(),
                            new String(new String(
                                    "C=CN,O=CFCA Operation CA2,OU=NCS2,OU=Enterprises,CN=041@Z402100000018@BeiJing@00000002"
                                            .getBytes("UTF-8"),
                                    "UTF-8").getBytes("GBK"), "GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        System.out.println("PBC2G ----  " + result);
    }

}
