/*
 * Holds scenario methods for PBCAgent and NetSignAgent, with main registering InfosecProvider and
 * then running testRAWSign. Most scenarios build NetSignService endpoints, initialize PBCAgent
 * with them and then make one sign, verify or bond-message call. testCQNS and testCQNS2 first
 * check an RSA signature locally by decrypting it with a public key and logging a SHA-1 digest
 * beside it, then call NetSignAgent.rawVerify. testConnectionPool starts 50 threads of the inner
 * TestConnectionPool, all signing through the one initialized PBCAgent.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.crypto.params.RSAKeyParameters;
import cn.com.brivotia.crypto.util.PublicKeyFactory;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.PBCAgent;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class TestPBC
{
  public static void main(String[] args)
    throws Exception
  {
    // Security.addProvider appends the provider at the lowest preference position, so it is used
    // only where requested by name or where no earlier provider offers the algorithm.
    Security.addProvider(new InfosecProvider());
    testRAWSign();
  }

  public static void testConnectionPool() throws Exception {
    NetSignService nss = NetSignService.getInstance("192.168.3.248", 10007, "11111111");

    NetSignService.getInstance("192.168.3.248", 11111, "11111111");

    PBCAgent.initialize(new NetSignService[] { nss });
    TestPBC tpbc = new TestPBC();
    // Each thread loops forever, so 50 concurrent callers share PBCAgent's state; this method
    // returns as soon as the threads have started.
    for (int i = 0; i < 50; i++) {
      TestConnectionPool tcp = tpbc.getTestConnectionPool();
      Thread t = new Thread(tcp);
      t.start();
    }
  }

  /**
   * TestConnectionPool is a non-static inner class, so it needs an enclosing TestPBC instance;
   * static code obtains one through this method on tpbc.
   */
  public TestConnectionPool getTestConnectionPool()
    throws Exception
  {
    return new TestConnectionPool();
  }

  private static void testGenAndVerifyBrondMsg() {
    try {
      NetSignService s = NetSignService.getInstance("192.168.2.248", 40019, "11111111");

      PBCAgent.initialize(new NetSignService[] { s });
      // Mode 1 is used with a single service here, while testGenBrondMsg sets mode 2 with two
      // services.
      PBCAgent.setConnectionMode(1);
      NetSignResult res = PBCAgent.generateBondMsg("1".getBytes(), "CN=5year,O=syn080924,C=cn");
      String signed = res.getStringResult("Base64_Signed_Text");
      ConsoleLogger.logString(signed);
      // Verification gets the same plain bytes used to generate the message, plus the Base64
      // signed text from the generate result.
      NetSignResult result = PBCAgent.verifyBondMsg("1".getBytes(), signed);

      System.out.println(result.getSignCert().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testGenBrondMsg()
  {
    try {
      NetSignService s = NetSignService.getInstance("192.168.2.248", 40019, "11111111");

      NetSignService s2 = NetSignService.getInstance("192.168.2.248", 5555, "11111111");

      PBCAgent.initialize(new NetSignService[] { s, s2 });
      PBCAgent.setConnectionMode(2);
      NetSignResult res = PBCAgent.generateBondMsg("1".getBytes(), "5year");
      System.out.println(res.getStringResult("Base64_Signed_Text"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testRAWVerify() {
    try {
      NetSignService s = NetSignService.getInstance("192.168.2.150", 40020, null);

      PBCAgent.initialize(new NetSignService[] { s });
      byte[] plain = "BankId=9999~|~CifNo=501000000468~|~UserId=USER2~|~LoginType=C~|~_PESignTimestamp=1302159869785".getBytes();

      String signed = "V3dKo9sfjMZug27YV1EOVtlmaQCdUSBQxI0gSI902DdH9dUiXTZPhxWzesEPlt20DrqU/9NFTE9acox2epGKg+3Y9AeDsnQ7wLffSYI+NcJ87LUedCQ7/eFwzM8fgX2tEbv0qzTOLALQg7c1NTeuNM0y/Yz9Klx/LPokBhSSAlQ=";

      FileInputStream in = new FileInputStream("D:\\TEMP\\cfca\\user1.cer");
      // The buffer is sized from available(), and the file bytes are then parsed into a
      // certificate.
      byte[] bs = new byte[in.available()];
      in.read(bs);
      X509Certificate cert = NetSignAgent.generateCertificate(bs);
      NetSignAgent.rawVerify(plain, signed, null, cert);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testRAWSign() {
    try {
      NetSignService s = NetSignService.getInstance("10.20.60.115", 6010, "11111111");

      PBCAgent.initialize(new NetSignService[] { s });
      byte[] plain = "BankId=9999~|~CifNo=501000000468~|~UserId=USER2~|~LoginType=C~|~_PESignTimestamp=1302159869785".getBytes();

      // The DN is encoded to UTF-8 and decoded back, then encoded to GBK and decoded as GBK; for
      // this all-ASCII DN both encodings give the same bytes, so the string passed equals the
      // literal.
      NetSignResult signed = PBCAgent.PBCRAWSignature(plain, new String(new String("C=CN,O=CFCA Operation CA2,OU=NCS2,OU=Enterprises,CN=041@Z402100000018@BeiJing@00000002".getBytes("UTF-8"), "UTF-8").getBytes("GBK"), "GBK"));

      System.out.println(new StringBuilder().append("signedData = ").append(signed.getStringResult("Base64_Signed_Text")).toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testCQNS2() {
    try {
      FileInputStream in = new FileInputStream("D:\\TEMP\\cqnsh\\public.cer");
      byte[] pubkbs = new byte[in.available()];
      in.read(pubkbs);
      ConsoleLogger.logBinary("pubk", pubkbs);

      // The key bytes are parsed into RSA parameters and rebuilt as a JCA PublicKey through
      // RSAPublicKeySpec so that Cipher and rawVerify can use them.
      RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubkbs);

      RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());

      KeyFactory kf = KeyFactory.getInstance("RSA");
      PublicKey pk = kf.generatePublic(pks);

      in = new FileInputStream("D:\\TEMP\\cqnsh\\二进制原文.txt");
      byte[] all = new byte[in.available()];
      in.read(all);
      String str = new String(all);
      // space separated hex bytes: 4 header bytes, the plain text, then a 128 byte signature
      String[] pieces = str.split(" ");
      byte[] signed = new byte[128];
      // Filled from the end: i = 0 puts the last piece into signed[127], and i = 127 puts
      // pieces[length - 128] into signed[0].
      for (int i = 0; i < 128; i++) {
        int x = Integer.parseInt(pieces[(pieces.length - 1 - i)], 16) & 0xFF;
        signed[(127 - i)] = (byte)x;
      }
      ConsoleLogger.logBinary("signed", signed);
      // For example, 300 pieces give 300 - 4 - 128 = 168 plain bytes, taken from pieces[4] through
      // pieces[171], since length = 172.
      byte[] plain = new byte[pieces.length - 4 - 128];
      int length = pieces.length - 128;
      for (int i = 4; i < length; i++) {
        int x = Integer.parseInt(pieces[i], 16) & 0xFF;
        plain[(i - 4)] = (byte)x;
      }
      ConsoleLogger.logBinary("plain", plain);
      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // Mode 2 is Cipher.DECRYPT_MODE; applying it with the public key recovers the signed block
      // so it can be compared by eye with the SHA-1 digest logged next.
      c.init(2, pk);
      byte[] ds = c.doFinal(signed);
      ConsoleLogger.logBinary("decrypt rsa", ds);
      MessageDigest md = MessageDigest.getInstance("sha1");
      byte[] sha1 = md.digest(plain);
      ConsoleLogger.logBinary("digest", sha1);

      NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, null);

      PBCAgent.initialize(new NetSignService[] { s });
      // "verify successed" is printed only if rawVerify returns without throwing.
      NetSignAgent.rawVerify(plain, signed, null, pk);
      System.out.println("verify successed");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testCQNS() {
    try {
      FileInputStream in = new FileInputStream("D:\\TEMP\\cqnsh\\public.cer");
      byte[] pubkbs = new byte[in.available()];
      in.read(pubkbs);
      ConsoleLogger.logBinary("pubk", pubkbs);

      RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubkbs);

      RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());

      KeyFactory kf = KeyFactory.getInstance("RSA");
      PublicKey pk = kf.generatePublic(pks);

      in = new FileInputStream("D:\\TEMP\\cqnsh\\signed.txt");
      byte[] bs = new byte[in.available()];
      in.read(bs);
      // This variant reads the signature as Base64 text, whereas testCQNS2 parses hex pieces.
      byte[] signed = Base64.decode(bs);
      ConsoleLogger.logBinary("signed", signed);
      in = new FileInputStream("D:\\TEMP\\cqnsh\\plain.txt");
      byte[] plain = new byte[in.available()];
      in.read(plain);
      ConsoleLogger.logBinary("plain", plain);

      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      c.init(2, pk);
      byte[] ds = c.doFinal(signed);
      ConsoleLogger.logBinary("decrypt rsa", ds);
      MessageDigest md = MessageDigest.getInstance("sha1");
      byte[] sha1 = md.digest(plain);
      ConsoleLogger.logBinary("digest", sha1);

      NetSignService s = NetSignService.getInstance("192.168.2.150", 40019, null);

      PBCAgent.initialize(new NetSignService[] { s });
      NetSignAgent.rawVerify(plain, signed, null, pk);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testDetachedSign() {
    try {
      // This scenario sets up connections through NetSignAgentRes rather than PBCAgent.
      NetSignAgentRes.initConnections("192.168.2.150", 40019, 10, 0);
      NetSignResult result = NetSignAgent.detachedSignature("1111".getBytes(), null, null, false);
      // The same result key is read both as raw bytes and as a string.
      ConsoleLogger.logBinary("result", result.getByteArrayResult("Base64_Signed_Text"));
      System.out.println(result.getStringResult("Base64_Signed_Text"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void testGenCert() {
    FileInputStream in = null;
    try {
      in = new FileInputStream("d:/TEMP/5year.cer");

      byte[] bs = new byte[in.available()];
      in.read(bs);
      PBCAgent.generateCert(bs);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }

  public class TestConnectionPool implements Runnable
  {
    public TestConnectionPool()
      throws Exception
    {
    }

    @Override
    public void run()
    {
      try
      {
        // The loop ends only when a call throws, which ends this thread after its stack trace is
        // printed.
        while (true) {
          PBCAgent.PBCRAWSignature(("11111111").getBytes(), null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
