package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class WeChartStockAgent
{
  /**
   * Version
   */
  private static final String VERSION = "NetSignServer V5.5.40 WCS1.6";

  /**
   * 资源是否被初始化
   */
  private static boolean inited = false;

  static
  {
    try
    {
      Class provider = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
      // Optional provider loaded by name; if the class is absent or cannot be created, the
      // exception is swallowed and startup goes on.
      Security.addProvider((Provider)provider.newInstance());
    }
    catch (Exception ex)
    {
    }

    // This registration always runs, whether or not the reflective one above succeeded.
    cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
  }

  /**
   * 初始化与NetSignServer通信所需的资源
   * @param ip NetSignServer的IP地址,有多个时用','分隔
   * @param port NetSignServer的端口,有多个时用','分隔(端口同IP地址个数对应)
   * @param timeout TCP通信的超时时间
   * @param apiPasswd 通信密码,用于与服务器通信内容验证的密码,有多个用','分隔(密码同IP地址个数对应)
   */
  public static synchronized void init(String ip, String port, String timeout, String apiPasswd, int maxconnection) throws NetSignAgentException
  {
    // Only the first successful call takes effect. Later calls are ignored, even with different
    // ip, port or password values, until the JVM restarts.
    if (!inited)
    {
      System.out.println("Init "+VERSION);
    try
    {
      // If this throws, inited stays false, so init can be called again.
      initCommunitor(ip, port, timeout, apiPasswd, maxconnection);
    }
    catch (Exception ex)
    {
      ConsoleLogger.logException(ex);
      throw new NetSignAgentException(10030, ex.toString());
    }
    // The encoding is set only after the communicator is built, so a failed init leaves it
    // unchanged.
    ExtendedConfig.setEncoding("GBK");
    inited = true;
    }
  }

  /**
   * 初始化通信组件
   * @param ip String
   * @param port String
   * @param timeout String
   * @param apiPasswd String
   */
  private static void initCommunitor(String ip, String port, String timeout, String apiPasswd,int maxconnection)
  {
    /**
     * 0: maxconnection 短链接
     * 1、2、3、4、5、.....: 长链接数量
     */
    if(maxconnection > 0)
    {
      // maxconnection > 0 selects pooled long connections with that pool size. Zero or a negative
      // value selects short connections. sendAndCheck reads this flag on every request.
      NetSignAgentRes.setUseConnectionPool(true);
      NetSignAgentRes.setMaxPoolSize(maxconnection);
    }
    else
    {
      NetSignAgentRes.setUseConnectionPool(false);
    }
    // Entries are matched by position. For example, ip "a,b", port "1,2", timeout "t1,t2" and
    // apiPasswd "p1,p2" give the services a:1 and b:2. Each of port and apiPasswd needs at least
    // as many entries as ip, or the loop throws ArrayIndexOutOfBoundsException; a shorter timeout
    // list gives its last value to the remaining services.
    String[] ips = ip.split(",");
    String[] ports = port.split(",");
    String[] timeouts = timeout.split(",");
    String[] apiPasswds = apiPasswd.split(",");
    // Replaces any earlier manager, so services from a previous configuration are dropped.
    NetSignAgent.cm = new CommunitorManager(false);

    for (int i = 0; i < ips.length; i++)
    {
      NSPSService s = new NSPSService();
      s.setIp(ips[i].trim());
      // A port or timeout that is not numeric throws NumberFormatException, which init wraps as
      // error 10030.
      s.setPort(Integer.parseInt(ports[i].trim()));
      s.setTimeout(Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim()));
      try
      {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        // Only the SHA1 digest of the GBK bytes is stored, which is always 20 bytes. The password
        // is not trimmed, unlike ip, port and timeout.
        s.setApiPasswd(md.digest(apiPasswds[i].getBytes("GBK")));
      }
      catch (Exception e)
      {
        // If hashing fails, the service is still added, but without an api password.
        ConsoleLogger.logException(e);
      }
      NetSignAgent.cm.addService(s);
    }
  }


  /**
   * 生成经过SHA1算法的摘要值
   * @param password String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String encPassword(String password) throws NetSignAgentException, ServerProcessException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA1");
      // Uses the platform default charset, not GBK as init does, so non-ASCII passwords may hash
      // differently between JVMs. The result is Base64 of a 20-byte digest, which is always 28
      // characters.
      return Base64.encode(md.digest(password.getBytes()));
    }
    catch (Exception e)
    {
      ConsoleLogger.logException(e);
      throw new ServerProcessException(-100004, e.toString());
    }
  }

  /**
   * 生成p10
   * @param userid String
   * @param subject String
   * @param keyAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String genP10(String userid, String subject, String keyAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockGenerateP10Processor");
    req.setBankID(userid);
    req.setSignCertDN(subject);
    req.setDigestAlg(keyAlg);
    NSMessageOpt resp = sendAndCheck(req);
    return Base64.encode(resp.getCryptoText());
  }

  /**
   * 导入证书
   * @param userid String
   * @param p7b String
   * @param password String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String importCert(String userid, String p7b, String password) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockGeneratePFXProcessor");
    req.setBankID(userid);
    req.setCryptoText(Base64.decode(p7b));
    // The password bytes use the platform default charset.
    req.setPdfpasswd(password.getBytes());
    NSMessageOpt resp = sendAndCheck(req);
    return Base64.encode(resp.getCryptoText());
  }

  /**
   * 话附带签名
   * @param pfx String
   * @param password String
   * @param plainText byte[]
   * @param digestAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String attachedSign(String pfx, String password, byte[] plainText, String digestAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockAttachedSignatureProcessor");
    req.setCryptoText(Base64.decode(pfx));
    req.setPdfpasswd(password.getBytes());
    req.setPlainText(plainText);
    req.setDigestAlg(digestAlg);
    NSMessageOpt resp = sendAndCheck(req);
    return Base64.encode(resp.getCryptoText());
  }

  /**
   * 验证签名
   * @param signedText String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return NetSignResult
   */
  public static NetSignResult attachedVerify(String signedText) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
    req.setCryptoText(Base64.decode(signedText));
    NSMessageOpt resp = sendAndCheck(req);
    return NetSignAgentUtil.attachedVerifyResult(resp);
  }

  /**
   * 业务话分离数字签名
   * @param pfx String
   * @param password String
   * @param plainText byte[]
   * @param digestAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String detachedSign(String pfx, String password, byte[] plainText, String digestAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockDetachedSignatureProcessor");
    req.setCryptoText(Base64.decode(pfx));
    req.setPdfpasswd(password.getBytes());
    req.setPlainText(plainText);
    req.setDigestAlg(digestAlg);
    NSMessageOpt resp = sendAndCheck(req);
    return Base64.encode(resp.getCryptoText());
  }

  /**
   * 验证签名
   * @param plainText byte[]
   * @param signedText String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return NetSignResult
   */
  public static NetSignResult detachedVerify(byte[] plainText, String signedText) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
    req.setPlainText(plainText);
    req.setCryptoText(Base64.decode(signedText));
    NSMessageOpt resp = sendAndCheck(req);
    return NetSignAgentUtil.detachedVerifyResult(resp);
  }

  /**
   * 删除指定用户的密钥对
   * @param userid String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   */
  public static void deletKeyPair(String userid) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockDeleteKeyPairProcessor");
    req.setBankID(userid);
    sendAndCheck(req);
  }

  /**
   * 通过通信组件发送数据，并且检查返回的结果
   * @param req NSMessage
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return NSMessageOpt
   */
  static NSMessageOpt sendAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException
  {
    NSMessageOpt resp = null;

    // The route is chosen per call from the flag set in initCommunitor.
    if(NetSignAgentRes.isUseConnectionPool())
      resp = NetSignAgent.cm.sendMessageUsingLongConnection(req);
    else
      resp = NetSignAgent.cm.sendMessageUsingShrotConnection(req);

    // The response is checked before it is returned, so callers receive only responses that passed
    // checkResult.
    NetSignAgent.checkResult(resp);
    return resp;
  }

  /**
   * 从P7B中解析证书,如果P7B中存在根证书和用户证书,那么获取的是用户证书,否则是仅存的一张证书
   * @param p7b String
   * @throws NetSignAgentException
   * @return X509Certificate
   */
  public static X509Certificate getCertficateFromP7b(String p7b) throws NetSignAgentException
  {
    try
    {
      Certificate[] certs = PKCS12File.getCertChain(Base64.decode(p7b));
      // An empty chain makes certs[0] throw. That error is caught below and reported as -1014.
      if (certs.length == 1)
      {
        return (X509Certificate) certs[0];
      }
      else
      {
        X509Certificate cert = null;
        cert = (X509Certificate) certs[0];
        // If the first certificate is not self-signed, it is taken as the user certificate. If it
        // is self-signed, the root is assumed to come first and the last certificate is returned.
        if (!cert.getIssuerDN().equals(cert.getSubjectDN()))
        {
          return cert;
        }
        else
        {
          cert = (X509Certificate) certs[certs.length - 1];
          return cert;
        }
      }
    }
    catch (Exception e)
    {
      ConsoleLogger.logException(e);
      throw new NetSignAgentException(-1014, "Parse PKCS7 failed : " + e.toString());
    }
  }

  /**
   * 编码证书
   * @param cert X509Certificate
   * @throws Exception
   * @return String
   */
  public static String getEncodedCertificate(X509Certificate cert) throws Exception
  {
    return Base64.encode(cert.getEncoded());
  }

  /**
   * 解析证书
   * @param cert byte[]
   * @throws Exception
   * @return X509Certificate
   */
  public static X509Certificate generateCertificate(byte[] cert) throws Exception
  {
    return NetSignAgent.generateCertificate(cert);
  }

  /**
   * 原文签名
   * @param pfx String
   * @param password String
   * @param plainText byte[]
   * @param digestAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return String
   */
  public static String rawSign(String pfx, String password, byte[] plainText, String digestAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockRAWSignatureProcessor");
    req.setCryptoText(Base64.decode(pfx));
    req.setPdfpasswd(password.getBytes());
    req.setPlainText(plainText);
    // When digestAlg is null, the request keeps whatever default createMessage set.
    if (digestAlg != null)
    {
      req.setDigestAlg(digestAlg);
    }
    NSMessageOpt resp = sendAndCheck(req);
    return Base64.encode(resp.getCryptoText());
  }

  /**
   * 原文验签
   * @param plainText byte[]
   * @param cert X509Certificate
   * @param signedMsg String
   * @param digestAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return NetSignResult
   */
  public static NetSignResult rawVerify(byte[] plainText, X509Certificate cert, String signedMsg, String digestAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
    req.setCryptoText(Base64.decode(signedMsg));
    req.setPlainText(plainText);
    req.setCert(NetSignAgentUtil.transcertificate(cert));
    req.setDigestAlg(digestAlg);
    NSMessageOpt res = sendAndCheck(req);
    // 调用通用的返回结果处理
    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
    return result;
  }

  /**
   * 原文验签
   * @param plainText byte[]
   * @param pfx String
   * @param password String
   * @param signedMsg String
   * @param digestAlg String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return NetSignResult
   */
  public static NetSignResult rawVerify(byte[] plainText, String pfx, String password, String signedMsg, String digestAlg) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockRAWVerifyProcessor");
    // In this request the PFX travels in the TSA text field and the password in the pdf password
    // field. The processor reads them from there.
    req.setTSAText(Base64.decode(pfx));
    req.setPdfpasswd(password.getBytes());
    req.setCryptoText(Base64.decode(signedMsg));
    req.setPlainText(plainText);
    req.setDigestAlg(digestAlg);
    NSMessageOpt res = sendAndCheck(req);
    // 调用通用的返回结果处理
    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
    return result;
  }

  /**
   * 获取PFX中的证书
   * @param pfx String
   * @param password String
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return X509Certificate
   */
  public static X509Certificate getCertificateFromPFX(String pfx, String password) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockGetCertFromPfxProcessor");
    req.setCryptoText(Base64.decode(pfx));
    req.setPdfpasswd(password.getBytes());
    NSMessageOpt resp = sendAndCheck(req);
    return resp.getCert();
  }

  /**
   * PDF签名
   * @param para PDFParameters
   * @param pfx String
   * @param password String
   * @param stampImage byte[]
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return byte[]
   */
  public static byte[] PDFSign(PDFParameters para, String pfx, String password, byte[] stampImage) throws NetSignAgentException, ServerProcessException
  {
    NSMessage req = NetSignAgentUtil.createMessage("WeChartStockPDFSignatureProcessor");
    // 压缩被签文件
    byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
    // 加密被签文件
    plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
    req.setPlainText(plainBytes);
    if (para.getOwnerPassword() != null)
    {
      req.setPdfpasswd(para.getOwnerPassword());
    }
    ArrayList pdfRequests = para.getRectangles();
    // At least one signature rectangle is required. A null or empty list fails locally with -1028
    // before any network call.
    if (pdfRequests == null || pdfRequests.size() <= 0)
    {
      NetSignAgentException ex = new NetSignAgentException(-1028,
          "Pdf signature rectangle is null");
      throw ex;
    }
    req.setPDFSignatureRectangles(pdfRequests);
    ArrayList images = para.getImages();
    // Images are attached only when the list is non-empty.
    if (images != null && images.size() > 0)
    {
      req.setPdfImages(para.getImages());
    }
    req.setCryptoText(Base64.decode(pfx));
    // Here the password goes in the TSA text field and the stamp image in the hash value field,
    // which differs from the other sign calls.
    req.setTSAText(password.getBytes());
    req.setHashValue(stampImage);
    NSMessage res = sendAndCheck(req);
    return res.getCryptoText();
  }

  /**
   * PDF验签
   * @param para PDFParameters
   * @param needCert boolean
   * @throws NetSignAgentException
   * @throws ServerProcessException
   * @return ArrayList
   */
  public static ArrayList pdfVerify(PDFParameters para, boolean needCert) throws NetSignAgentException, ServerProcessException
  {
    return NetSignAgent.pdfVerify(para, needCert);
  }

  public static void main(String[] args) throws Exception
  {
	String signed="MIIEKAYJKoZIhvcNAQcCoIIEGTCCBBUCAQExCzAJBgUrDgMCGgUAMBIGCSqGSIb3DQEHAaAFBAMxMjOgggMHMIIDAzCCAeugAwIBAgIES5IBODANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJjbjESMBAGA1UEChMJc3luMDgwOTI0MRMwEQYDVQQDEwpyb290MDgwOTI0MB4XDTA4MTEwNzA4NDMyMVoXDTE3MTEwNzA4NDMyMVowMTEOMAwGA1UEAwwFNXllYXIxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFcLIYgYbuz18NEMcn7hopBOcUWQt0mmfjyWWJPCr5C5UltMfyXO2yPJb1EnAbfCDe72vQpl++DpvJwMlPCwnkoQGYs/SEtZYyYiiIhGOh5YRTCN0HJJlkwBkp2HE6EXTcdbUCA+ppwDsqsv+VUr63fKF45U+qOtempmT/u/uX1AgMBAAGjgaEwgZ4wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwUgYDVR0fBEswSTBHoEWgQ6RBMD8xDjAMBgNVBAMMBWNybDE2MQwwCgYDVQQLDANjcmwxEjAQBgNVBAoMCXN5bjA4MDkyNDELMAkGA1UEBhMCY24wCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAnSkwt7bs/8GvdmGSmX8N6D+t8fO33OJVDtynhZr03kySffhwCLd221lDf4lauLyeut8wigqWmPEBGtQ8xRn+RqlTnDpRFBlAqD6TbeKjdrZ5ZvTH2fEXes7duZTAHu7I7yPqoc9wMK2il3sai30NntusE1aUDy92V4qM1BQSB1PDYGMJ8Hz1N2OU7uMKSP0KiOs6jwzbKxp3jjqPgFfR8W05UVnzISp6XbqRFCArf0a8ErvQGy41eom0bN/2itQBqe4GyvhFnFkzQ9L8Lru+atzzfFTKCO90WwOFZICvJMAZakrqgQrvMdCLUcB7glVN4TfyLYoOt1s0bGNLSk6F+zGB4zCB4AIBATA+MDYxCzAJBgNVBAYTAmNuMRIwEAYDVQQKEwlzeW4wODA5MjQxEzARBgNVBAMTCnJvb3QwODA5MjQCBEuSATgwCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAASBgI7VWe+evh414d/LgSwvfgMZW+pYWvHMtNt3Bu6mQOt0dWuVW/MLJz3pX159C32Ibs1gdZbNejJyJxdthVHJHX/f7y+jCwcqJdbF5NLHPwc50bbeRddNjhzgnlGBtEKqAvu2GwRpfnL0K20BFUmJzbkOjbdvt/h4knJ6QAh5qlGe";
    NetSignAgentRes.setLogConnection(true);
    // Calls initCommunitor directly, so inited stays false and the GBK encoding is not set.
    initCommunitor("10.20.89.240", "10001", "123123", "123", 0);
    NetSignResult res=attachedVerify(signed);
    System.out.println(res.getResult("Byte_Array_Plain_Text"));
  }
}
