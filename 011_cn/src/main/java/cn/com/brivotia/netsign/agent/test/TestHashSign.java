/*
 * Exercises NetSignAgent signing and verification against a local properties file and a local data
 * file. main configures the agent once and then runs the raw round trip. Each test signs the
 * contents of d:/TEMP/1.txt, prints the Base64 signature from the result and passes that same
 * string back into the matching verify call.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestHashSign
{
  public static void main(String[] args)
    throws Exception
  {
    // The agent is configured from this properties file before any test issues a request.
    NetSignAgent.initialize("D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
    testRAW();
  }

  private static void testDetach()
    throws Exception
  {
    // The subject DN names the signer and "SM3" is passed as the digest name.
    NetSignResult res = NetSignAgent.detachedSignature(new FileInputStream("d:/TEMP/1.txt"), "C=cn,O=INFOSEC,CN=CNAPS SM2 Test", "SM3");

    System.out.println(res.getStringResult("Base64_Signed_Text"));
    // A new stream is opened on the same file because the one given to the signing call cannot be
    // rewound after being read.
    res = NetSignAgent.detachedVerify(new FileInputStream("d:/TEMP/1.txt"), res.getStringResult("Base64_Signed_Text"), true);

    // res now holds the verify result, so these fields describe the signer certificate that
    // verification reported.
    System.out.println(res.getStringResult("Sign_Subject"));
    System.out.println(res.getStringResult("Sign_Ser_Number"));
    System.out.println(res.getStringResult("Sign_Issuer_Subject"));
    System.out.println(res.getStringResult("Sign_Start_Time"));
    System.out.println(res.getStringResult("Sign_End_Time"));

    System.out.println(res.getSignCert().toString());
  }

  private static void testRAW()
    throws Exception
  {
    // Base64 text of the X.509 certificate used below to check the raw signature.
    String certStr = "MIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOTI0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMcn7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl++DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXTcdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswSTBHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCLd221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1BQSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfFTKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F+w==";

    // The factory is requested from the provider named "INFOSEC"; getInstance throws
    // NoSuchProviderException if no provider of that name is installed.
    CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
    X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certStr.getBytes())));
    // This check only prints a message, so execution continues with whatever cert holds.
    if (cert == null) {
      System.out.println("cert null");
    }
    NetSignResult res = NetSignAgent.rawSignature(new FileInputStream("d:/TEMP/1.txt"), "CN=5year,O=syn080924,C=cn", null);

    System.out.println(res.getStringResult("Base64_Signed_Text"));
    // The parsed certificate is supplied directly, and "verify ok" is printed only if rawVerify
    // returns without throwing; any exception propagates out of main.
    res = NetSignAgent.rawVerify(new FileInputStream("d:/TEMP/1.txt"), res.getStringResult("Base64_Signed_Text"), cert, null);

    System.out.println("verify ok");
  }
}
