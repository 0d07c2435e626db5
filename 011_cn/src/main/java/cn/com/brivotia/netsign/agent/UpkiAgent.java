package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.ConvertSM2Cipher;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {
  /**
   * 是否为调试模式
   */
  public boolean isDebug = false;

  /**
   * 是否调试模式
   */
  public boolean isDebug() {
    return isDebug;
  }

  /**
   * 设置是否为调试模式。
   * @param isDebug 是否为调试模式。true：是，false：否。
   */
  public void setDebug(boolean isDebug) {
    this.isDebug = isDebug;
  }

  /**
   * now and format are static, so they are shared by every instance.
   */
  private static Date now = null;

  private static SimpleDateFormat format = null;

  /**
   * 用于检查服务器地址的连接
   */
  private Socket connection;

  /**
   * 读写超时时间（以毫秒为单位）
   */
  private static int timeout;

  /**
   * 服务器编码集
   */
  private static String encoding;

  /**
   * 是否共享底层通讯服务配置，默认为false
   */
  private boolean isShareServiceConfig = false;

  /**
   * 是否共享底层通讯服务配置
   */
  public boolean isShareServiceConfig() {
    return isShareServiceConfig;
  }

  /**
   * 设置是否共享底层通讯服务配置
   * @param isShareServiceConfig 是否共享底层通讯服务配置
   */
  public void setShareServiceConfig(boolean isShareServiceConfig) {
    this.isShareServiceConfig = isShareServiceConfig;
  }

  /**
   * 是否使用连接池，默认为false
   */
  private boolean isUseConnectionPool = false;

  /**
   * ServerCommunicator集合
   */
  private CommunicatorManager cm = null;

  /**
   * openSignServer的时候是否检查IP地址，默认为false
   */
  private boolean checkIPAddress = false;

  /**
   * openSignServer的时候是否检查IP地址
   */
  public boolean isCheckIPAddress() {
    return checkIPAddress;
  }

  /**
   * 设置openSignServer的时候是否检查IP地址
   * @param checkIPAddress 是否检查IP地址
   */
  public void setCheckIPAddress(boolean checkIPAddress) {
    this.checkIPAddress = checkIPAddress;
  }

  /**
   * 全局常量
   */
  private static final String INFOSEC = "INFOSEC";
  /**
   * EMPTY and INFOSEC are constants; INFOSEC names the provider used for digests.
   */
  private static final String EMPTY = "";
  /**
   * API密码
   */
  private byte[] pwd;

  private static final String UNSYM_MODE = "/ECB/PKCS1Padding";

  private static final String head = "-----BEGIN CERTIFICATE-----";
  private static final String tail = "-----END CERTIFICATE-----";

  /**
   * 设置服务连接池的连接模式。
   * @param mode 连接模式。
   */
  public static void setConnectionMode(int mode) {
    NetSignAgentRes.setConnectionMode(mode);
  }

  /**
   * 设置是否自动测试服务
   * @param on 是否自动测试服务
   */
  public static void setIsAutoTestServices(boolean on) {
    NetSignAgentRes.setAutoTest(on);
  }

  /**
   * 设置服务测试间隔
   * @param interval 测试间隔
   */
  public static void setServiceTestInterval(long interval) {
    NetSignAgentRes.setTestInterval(interval);
  }

  // ================ start connection ================

  /**
   * 创建签名服务服务连接池。
   * 
   * @param ip 服务器IP，多个用英文逗号隔开
   * @param port 服务端口，多个用英文逗号隔开
   * @param password API密码，多个用英文逗号隔开
   * @param isUseConnectionPool 是否使用连接池
   * @param maxPoolSize 最大连接池数，大于0时生效
   */
  public void openSignServer(String ip, String port, String password, boolean isUseConnectionPool, int maxPoolSize)
      throws NetSignAgentException {

    logString("openSignServer{\n" + "ip:" + ip + "\n" + "port:" + port + "\n" + "isUseConnectionPool:"
        + isUseConnectionPool + "\n" + "maxPoolSize:" + maxPoolSize + "\n" + "}");

    // Only positive values change the pool size. Zero or a negative value keeps the size already
    // configured.
    if (this.isNumeric(Integer.toString(maxPoolSize)) && maxPoolSize > 0) {
      NetSignAgentRes.setMaxPoolSize(maxPoolSize);
    }

    NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
    this.isUseConnectionPool = isUseConnectionPool;

    // The encoding is pushed into the global configuration before the manager is built. The value
    // is static, so it applies to every agent in the process.
    ExtendedConfig.setEncoding(encoding);
    // Each call builds a new CommunicatorManager, which replaces any manager built by an earlier
    // openSignServer call on this instance.
    cm = new CommunicatorManager(this.isShareServiceConfig);

    if (password != null) {
      pwd = password.getBytes();
    }

    // This check happens after the manager and pwd are already set. A rejected call therefore
    // still leaves a fresh, empty manager in place.
    if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
      throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
    }

    // A string with no comma opens a single server. Otherwise ip, port and password are each read
    // as comma-separated lists.
    if (ip.indexOf(",") < 0) {
      boolean result = openSignServer(ip, Integer.parseInt(port), password);
      if (!result) {
        throw new NetSignAgentException(-1002,
            "OpenSignServer{ip:" + ip + ";port:" + port + "} Failed");
      }
    } else {
      String[] ips = ip.split(",");
      String[] ports = port.split(",");
      String[] passwords = password.split(",");

      if (passwords != null && passwords.length > 0) {
        // With several servers, the pwd field keeps the raw bytes of the first password only. Each
        // service still receives the digest of its own password.
        pwd = passwords[0].getBytes();
      }

      boolean[] results = new boolean[ips.length];
      for (int i = 0, length = ips.length; i < length; i++) {
        // The entries of ips, ports and passwords are paired by index. The ports and passwords
        // lists must have at least as many entries as ips, or an index exception is thrown. For
        // example, "a,b" with "1,2" and "p,q" pairs a with port 1 and password p.
        results[i] = this.openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);

        // The loop stops at the first failure. Any services added before that point stay
        // registered in cm, even though the whole call throws -1002.
        if (!results[i]) {
          throw new NetSignAgentException(-1002,
              "OpenSignServer{ip:" + ip + ";port:" + port + "} Failed");
        }
      }
    }
  }

  /**
   * 向签名服务器连接管理中添加一个服务。<br>
   * 如果成功，返回true,否则返回false。
   * @param ip 签名服务的ip。
   * @param port 签名服务的端口。
   * @param password API密码，可以为null。
   */
  private boolean openSignServer(String ip, int port, String password) {
    logString("openSignServer{" + "ip:" + ip + ";port:" + port + "}");
    byte[] pwd = null;
    try {
      // A negative port is reported as a parameter error. It is caught, logged and turned into a
      // false result, not thrown to the caller.
      if (ip == null || "".equals(ip) || port < 0) {
        throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
      }

      MessageDigest md = MessageDigest.getInstance("SHA1");
      if (password != null) {
        // The password sent to a service is the SHA1 digest of its GBK-encoded bytes, not the
        // password text. A null password leaves the service password null.
        pwd = md.digest(password.getBytes("GBK"));
      }
    } catch (Exception e) {
      logException(e);
      return false;
    }

    return this.openConnection(ip, port, pwd);
  }

  /**
   * 直连模式。需要时先检查服务器地址能否连通，然后登记服务。
   */
  private boolean openConnection(String ip, int port, byte[] pwd) {
    logString("openConnection{" + "" + "}");

    boolean connectionok = true;

    // The probe runs only when checkIPAddress is set. Without it, connectionok stays true and the
    // service is registered without any network check.
    if (this.checkIPAddress) {
      try {
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        connection = new Socket();
        // The static timeout is used both as the connect timeout and as the read timeout for the
        // probe and the service, and it is shared by all instances.
        connection.connect(socketAddress, timeout);
        connection.setTcpNoDelay(true);
        connection.setSoTimeout(timeout);
        // Linger is on with a zero timeout, so closing the probe socket drops it at once instead
        // of waiting out a graceful shutdown. The socket exists only to test that the address can
        // be reached.
        connection.setSoLinger(true, 0);
      } catch (Exception e) {
        logException(e);
        connectionok = false;
      } finally {
        try {
          connection.close();
        } catch (Exception ex) {
        }
      }
    }

    NSPSService s = new NSPSService();
    s.setIp(ip);
    s.setPort(port);
    s.setTimeout(timeout);
    s.setApiPasswd(pwd);

    // The service is added even if the reachability probe failed. The false result only makes the
    // public openSignServer throw -1002.
    cm.addService(s);

    return connectionok;
  }

  /**
   * 关闭与签名服务服务器的连接。
   */
  public UpkiResult closeSignServer() {
    logString("closeSignServer{" + "" + "}");
    try {
      // The connection field is set only when the address check ran, so it may be null here.
      if (connection != null) {
        connection.close();
      }
      // A failure while closing the communicator is returned as code -1 with the exception
      // message, not thrown.
      this.cm.closeCommunicator();
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }
    Map<String, Object> map = new HashMap<String, Object>();
    // Successful results always carry bool_result TRUE and return_code 0. Failures are built by
    // createUpkiResultByError instead.
    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    return new UpkiResult(map);
  }

  // ================ end connection ================

  /**
   * 数字摘要。
   * @param pMsg 要进行数字摘要的明文数据。
   * @param sDigestAlg 数字摘要的方法，如"SM3"。
   * @return result.getResultStr：摘要的结果，用Base64编码
   */
  public UpkiResult digest(byte pMsg[], String sDigestAlg) {
    logString("digestL{\n" + "pMsg:" + pMsg + "\n" + "sDigestAlg:" + sDigestAlg + "\n" + "}");
    String result = null;
    try {
      // SM3 is computed with the bundled SM3 class. Every other algorithm name is looked up
      // through the INFOSEC provider, and an unknown name fails with code -1023.
      if (sDigestAlg.equals("SM3")) {
        result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
      } else {
        cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest
            .getInstance(sDigestAlg, INFOSEC);
        result = NetSignAgentUtil.encode(md.digest(pMsg));
      }
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1023, "Digest failed:" + e.getMessage());
    }
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 数字摘要。采用流的方式
   * @param pMsg 要进行数字摘要的明文数据。
   * @param sDigestAlg 数字摘要的方法，如"SM3"。
   * @return result.getResultStr：摘要的结果，用Base64编码
   */
  public UpkiResult digest(InputStream pMsg, String sDigestAlg) {
    logString("digestL{\n" + "pMsg:" + pMsg + "\n" + "sDigestAlg:" + sDigestAlg + "\n" + "}");
    String resultStr = null;
    try {
      if (sDigestAlg.equals("SM3")) {
        SM3 sm3 = new SM3();
        // The stream is read in chunks of 102400 bytes (1024 × 100).
        byte[] bs = new byte[1024 * 100];
        int readed = 0;
        // Reading stops as soon as read returns 0 or -1. The stream is not closed here; the caller
        // owns it.
        while ((readed = pMsg.read(bs)) > 0) {
          sm3.update(bs, 0, readed);
        }
        byte[] result = new byte[sm3.getDigestLength()];
        sm3.digest(result);
        resultStr = NetSignAgentUtil.encode(result);
      } else {
        cn.com.brivotia.jca.security.MessageDigest dig = cn.com.brivotia.jca.security.MessageDigest
            .getInstance(sDigestAlg, INFOSEC);
        byte[] bs = new byte[1024 * 100];
        int readed = 0;
        while ((readed = pMsg.read(bs)) > 0) {
          dig.update(bs, 0, readed);
        }
        resultStr = NetSignAgentUtil.encode(dig.digest());
      }
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1023, "Digest failed:" + e.getMessage());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", resultStr);
    return new UpkiResult(map);
  }

  /**
   * 用公钥非对称加密，返回加密后的密文。<br>
   * 签名服务服务器向调用者返回加密后的密文数据，加密模式为/ECB/PKCS1Padding。
   * @param certId 指定证书的DN，通过该DN指定要使用哪个证书中的公钥对数据进行加密，和pubKey参数至少有一个不为空
   * @param plainText 要进行加密的明文数据。
   * @param pubKey 证书的base64编码字符串。 和certId参数至少有一个不为空
   */
  public UpkiResult unsymmEncrypt(String certId, byte[] plainText, String pubKey) {
    logString("unsymmEncrypt{\n" + "certId:" + certId + "\n" + "plainText:" + plainText + "\n" + "pubKey:" + pubKey
        + "\n" + "}");

    String result = null;
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      // A null plaintext is rejected locally with -1027. An empty array is still sent to the
      // server.
      if (plainText == null) {
        return createUpkiResultByError(-1027, "The plaintext is null");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("enc");
      req.setPlainText(plainText);
      req.setSymmetricalAlg(UNSYM_MODE);

      // certId and pubKey may both be set. Empty strings are treated the same as null and leave
      // the field unset.
      if (certId != null && !"".equals(certId)) {
        req.setEncCertDN(certId);
      }

      if (pubKey != null && !"".equals(pubKey)) {
        // getBase64Cert turns the pubKey text into Base64 certificate data before decoding. A
        // certificate that cannot be parsed returns -1026.
        String base64Cert = getBase64Cert(pubKey);
        X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
        if (certificate == null) {
          return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
        // Only the certificate's public key is sent. The certificate itself is not put into the
        // request.
        req.setPublicKey(NetSignAgentUtil.transpublickey(certificate.getPublicKey()));
      }

      NSMessageOpt res = sendMsgAndCheck(req);
      // The ciphertext may come back compressed. checkAndUnzip uses the response's zip flag before
      // the result is Base64-encoded.
      byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
      result = NetSignAgentUtil.encode(cryptoText);
      // The device id from the response, if present, is copied into the result map that is
      // returned on success.
      getDeviceIdFromRes(res, map);
      // The request and response are freed only on success. Error paths return before reaching
      // this line.
      freeObjects(req, res);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 用公钥非对称加密，返回加密后的密文。<br>
   * 签名服务服务器向调用者返回加密后的密文数据。
   * @param certId 指定证书的DN，通过该DN指定要使用哪个证书中的公钥对数据进行加密，和pubkey参数至少有一个不为空
   * @param plainText 要进行加密的明文数据。
   * @param pubkey 证书的BASE64编码字符串。 和certId参数至少有一个不为空
   * @param modAndPadding 加密模式和填充模式
   */
  public UpkiResult unsymmEncrypt(String certId, byte[] plainText, String pubkey, String modAndPadding) {
    logString("unsymmEncryptL{\n" + "certId:" + certId + "\n" + "plainText:" + plainText + "\n" + "pubkey:" + pubkey
        + "\n" + "modAndPadding:" + modAndPadding + "\n" + "}");

    String result = null;
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (plainText == null) {
        return createUpkiResultByError(-1027, "The plaintext is null");
      }
      // An empty mode string is rejected locally with -1026, before any request is built.
      if (modAndPadding == null || "".equals(modAndPadding)) {
        return createUpkiResultByError(-1026, "modAndPadding is empty");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("enc");
      req.setPlainText(plainText);
      req.setSymmetricalAlg(modAndPadding);

      if (certId != null && !"".equals(certId)) {
        req.setEncCertDN(certId);
      }

      if (pubkey != null && !"".equals(pubkey)) {
        String base64Cert = getBase64Cert(pubkey);
        X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
        if (certificate == null) {
          return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
        req.setPublicKey(NetSignAgentUtil.transpublickey(certificate.getPublicKey()));
      }

      NSMessageOpt res = sendMsgAndCheck(req);
      byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
      result = NetSignAgentUtil.encode(cryptoText);
      getDeviceIdFromRes(res, map);
      freeObjects(req, res);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 用公钥非对称加密，返回加密后的密文。<br>
   * 签名服务服务器向调用者返回加密后的密文数据，加密模式为/ECB/PKCS1Padding。
   * @param certId 指定证书的DN，通过该DN指定要使用哪个证书中的公钥对数据进行加密，和pubKey参数至少有一个不为空
   * @param plainText 要进行加密的明文数据。
   * @param pubKey 证书的BASE64编码字符串。 和certId参数至少有一个不为空
   * @param sm2CipherType 国密SM2算法加密结果的编码格式
   */
  public UpkiResult asymmEncrypt(String certId, byte[] plainText, String pubKey, int sm2CipherType) {
    // This overload always uses UNSYM_MODE as the mode and padding.
    return asymmEncrypt(certId, plainText, pubKey, UNSYM_MODE, sm2CipherType);
  }

  /**
   * 用公钥非对称加密，返回加密后的密文。<br>
   * 签名服务服务器向调用者返回加密后的密文数据。
   * @param certId 指定证书的DN，通过该DN指定要使用哪个证书中的公钥对数据进行加密，和pubKey参数至少有一个不为空
   * @param plainText 要进行加密的明文数据。
   * @param pubKey 证书的BASE64编码字符串。 和certId参数至少有一个不为空
   * @param modAndPadding 加密模式和填充模式
   * @param sm2CipherType 国密SM2算法加密结果的编码格式
   */
  public UpkiResult asymmEncrypt(String certId, byte[] plainText, String pubKey, String modAndPadding,
      int sm2CipherType) {
    logString("asymmEncrypt{\n" + "certId:" + certId + "\n" + "plainText:" + plainText + "\n" + "pubKey:" + pubKey
        + "\n" + "sm2CipherType:" + sm2CipherType + "\n" + "}");

    String result = null;
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (plainText == null) {
        return createUpkiResultByError(-1027, "The plaintext is null");
      }
      if (modAndPadding == null || "".equals(modAndPadding)) {
        return createUpkiResultByError(-1026, "modAndPadding is empty");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("enc");
      req.setPlainText(plainText);
      req.setSymmetricalAlg(modAndPadding);

      if (certId != null && !"".equals(certId)) {
        req.setEncCertDN(certId);
      }

      if (pubKey != null && !"".equals(pubKey)) {
        String base64Cert = getBase64Cert(pubKey);
        X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
        if (certificate == null) {
          return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
        req.setPublicKey(NetSignAgentUtil.transpublickey(certificate.getPublicKey()));
      }

      NSMessageOpt res = sendMsgAndCheck(req);
      byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
      // The SM2 result is re-encoded into the format chosen by sm2CipherType before Base64
      // encoding.
      byte[] convertSM2Cipher = convertSM2Cipher(cryptoText, sm2CipherType);
      result = NetSignAgentUtil.encode(convertSM2Cipher);

      getDeviceIdFromRes(res, map);
      freeObjects(req, res);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 私钥非对称解密密文数据。<br>
   * 该函数使用指定证书中的私钥对密文进行解密。
   * @param sCertDN 指定证书的DN。
   * @param pEnData 要解密的密文数据。base64， 不能为空。
   * @param modAndPadding 加密模式和填充模式
   */
  public UpkiResult unsymmDecrypt(String sCertDN, String pEnData, String modAndPadding) {
    logString("unsymmDecrypt{\n" + "sCertDN:" + sCertDN + ";pEnData:" + pEnData + ";modAndPadding:" + modAndPadding
        + "}");

    byte[] result = null;
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (pEnData == null) {
        return createUpkiResultByError(-1022, "The cipherText is null");
      }
      if (modAndPadding == null || "".equals(modAndPadding)) {
        return createUpkiResultByError(-1026, "modAndPadding is empty");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("dec");
      // pEnData must be Base64. It is decoded here before being sent.
      req.setCryptoText(NetSignAgentUtil.decode(pEnData));
      req.setSymmetricalAlg(modAndPadding);
      if (sCertDN != null && !"".equals(sCertDN)) {
        req.setEncCertDN(sCertDN);
      }

      NSMessage res = sendMsgAndCheck(req);
      result = res.getPlainText();

      // A successful server reply without plaintext is still reported as a failure, code -1026.
      if (result == null) {
        return createUpkiResultByError(-1026, "The return result of the server is empty");
      }
      getDeviceIdFromRes(res, map);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    // For decryption, str_content holds the raw plaintext bytes, not an encoded string.
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 私钥非对称解密密文数据。<br>
   * 该函数使用指定证书中的私钥对密文进行解密。
   * @param sCertDN 指定证书的DN。
   * @param pEnData 要解密的密文数据。base64。不能为空。
   */
  public UpkiResult unsymmDecrypt(String sCertDN, String pEnData) {
    logString("unsymmDecrypt{\n" + "sCertDN:" + sCertDN + "\n" + "pEnData:" + pEnData + "}");

    byte[] result = null;
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (pEnData == null) {
        return createUpkiResultByError(-1022, "The cipherText is null");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("dec");
      req.setCryptoText(NetSignAgentUtil.decode(pEnData));
      req.setSymmetricalAlg(UNSYM_MODE);
      if (sCertDN != null && !"".equals(sCertDN)) {
        req.setEncCertDN(sCertDN);
      }

      NSMessage res = sendMsgAndCheck(req);
      result = res.getPlainText();

      if (result == null) {
        return createUpkiResultByError(-1026, "The return result of the server is empty");
      }
      getDeviceIdFromRes(res, map);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }

  /**
   * 私钥非对称解密使用SM2算法加密的密文。<br>
   * 该函数使用指定证书中的SM2私钥对密文进行解密。
   * @param certId 指定证书的DN。
   * @param encData 使用指定证书中的SM2公钥加密后得到的密文数据。base64
   */
  public UpkiResult asymmDecryptSM2Cipher(String certId, String encData) {
    // This overload decrypts with UNSYM_MODE as the mode and padding.
    return asymmDecryptSM2Cipher(certId, encData, UNSYM_MODE);
  }

  /**
   * 私钥非对称解密使用SM2算法加密的密文。<br>
   * 该函数使用指定证书中的SM2私钥对密文进行解密。
   * @param certId 指定证书的DN。
   * @param encData 使用指定证书中的SM2公钥加密后得到的密文数据。base64。不能为空。
   * @param modAndPadding 加密模式和填充模式
   */
  public UpkiResult asymmDecryptSM2Cipher(String certId, String encData, String modAndPadding) {
    logString("asymmDecryptSM2Cipher{\n" + "certId:" + certId + "\n" + "encData:" + encData + "\n" + "modAndPadding"
        + modAndPadding + "}");

    byte[] result = null;
    byte[][] bytes = null;

    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (encData == null) {
        return createUpkiResultByError(-1022, "The cipherText is null");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("dec");
      req.setSymmetricalAlg(UNSYM_MODE);
      // convertSM2Sequence splits the Base64 input into at least two arrays. The first array is
      // the ciphertext sent to the server, and the second array is kept only for the retry in the
      // catch block below.
      bytes = ConvertSM2Cipher.convertSM2Sequence(encData);
      req.setCryptoText(bytes[0]);
      // Calling setSymmetricalAlg a second time replaces the UNSYM_MODE value set above, so the
      // caller's modAndPadding is what the request carries.
      req.setSymmetricalAlg(modAndPadding);
      if (certId != null && !"".equals(certId)) {
        req.setEncCertDN(certId);
      }

      NSMessage res = sendMsgAndCheck(req);
      result = res.getPlainText();

      if (result == null) {
        return createUpkiResultByError(-1026, "The return result of the server is empty");
      }
      getDeviceIdFromRes(res, map);
    } catch (NetSignAgentException e) {
      logException(e);
      return createUpkiResultByError(e.getErrorCode(), e.getMessage());
    } catch (ServerProcessException e) {
      if (e.getErrorCode() == -100110) {
        // When the server answers with error -100110, the call is retried once through the
        // four-argument overload, passing the first byte of the second array produced by
        // convertSM2Sequence. Any other server error is logged and returned as a failure result,
        // and that result carries the server's extended message.
        return asymmDecryptSM2Cipher(certId, encData, modAndPadding, bytes[1][0]);
      } else {
        logException(e);
        return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
      }
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }

    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
    map.put("str_content", result);
    return new UpkiResult(map);
  }
}
