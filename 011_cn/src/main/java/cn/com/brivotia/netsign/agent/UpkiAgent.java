/*
 * Client agent that turns each cryptographic operation into a request message for a remote signing
 * server, sends it and flattens the reply into an UpkiResult map. openSignServer must run first:
 * it builds the CommunicatorManager cm and registers one NSPSService per ip/port pair. Most
 * requests then pass through sendMsgAndCheck, which uses pooled or short connections according to
 * the flag set there and turns a negative server result into ServerProcessException. Public
 * methods build an NSMessage named after a server processor, usually passing data through
 * checkAndZip and checkAndEncrypt, then read the reply with shared builders such as
 * signatureResult or rawVerifyResult. Failures are caught per method and returned as maps holding
 * bool_result false, a negative return_code, return_content and, when the server sent one,
 * device_id. A few steps run locally: digests, PKCS#7 parsing for a second attempt with an
 * adjusted signature, JSON field encryption, and helper agents built on first use.
 */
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
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;
import cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import cn.com.brivotia.netsign.agent.util.PBCAgent2GUtil;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import java.io.IOException;
import java.util.Iterator;
import java.io.UnsupportedEncodingException;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.jca.security.Security;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CqpAgentImpl;
import cn.com.brivotia.netsign.json.JsonValue;
import cn.com.brivotia.netsign.json.JsonValueString;
import java.util.Enumeration;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Set;

/**
 * Instance state is cm and pwd from openSignServer, the pool and address-check flags, and the
 * helper agents created on demand. timeout, encoding and the two log date objects are static and
 * set once in the static block near the end, so every instance shares them. Almost every public
 * method catches its own failures, so callers inspect return_code or bool_result rather than
 * handling exceptions; openSignServer is the main one that throws instead.
 */
@SuppressWarnings("unchecked")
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
   * Reused for every log line: logString and logException set its time to the current moment
   * before formatting. It is assigned in the static block, which runs before any instance exists,
   * so the log helpers never see it null.
   */
  private static Date now = null;

  /**
   * Pattern yyyy-MM-dd HH:mm:ss, used only for the debug banners. formatDate builds a separate
   * yyyyMMddHHmmss formatter for certificate validity dates, so changing this one does not change
   * the result maps.
   */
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
    // The flag is read only when openSignServer constructs the CommunicatorManager, so it must be
    // set before that call to have any effect on the services it registers.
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
    // Consulted inside openConnection as each server is added, so it affects only servers opened
    // after it is set; servers added earlier are not probed again.
    this.checkIPAddress = checkIPAddress;
  }

  /**
   * 全局常量
   */
  private static final String INFOSEC = "INFOSEC";
  private static final String EMPTY = "";
  /**
   * API密码
   */
  private byte[] pwd;

  /**
   * Default mode-and-padding string for UnSymmEncryptionProcessor requests that get no caller
   * value. It begins with a slash, so it names only the mode and the padding and carries no
   * algorithm name.
   */
  private static final String UNSYM_MODE = "/ECB/PKCS1Padding";

  private static final String head = "-----BEGIN CERTIFICATE-----";
  private static final String tail = "-----END CERTIFICATE-----";

  /**
   * 设置服务连接池的连接模式。
   * @param mode 连接模式。
   */
  public static void setConnectionMode(int mode) {
    // These three static setters forward to NetSignAgentRes rather than to this instance, so they
    // act on the class-level connection settings and not on one agent; they take effect for
    // connections made after the call.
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

    // The password is not part of this log text; only ip, port and the pool settings are written,
    // and only while debug mode is on.
    logString("openSignServer{\n" + "ip:" + ip + "\n" + "port:" + port + "\n" + "isUseConnectionPool:"
        + isUseConnectionPool + "\n" + "maxPoolSize:" + maxPoolSize + "\n" + "}");

    // Integer.toString of a negative number starts with '-', which isNumeric rejects, and the > 0
    // test drops zero, so only positive sizes reach NetSignAgentRes. For example 0 or -5 leave the
    // configured maximum as it was, while 8 sets it to 8.
    if (this.isNumeric(Integer.toString(maxPoolSize)) && maxPoolSize > 0) {
      NetSignAgentRes.setMaxPoolSize(maxPoolSize);
    }

    // The flag goes both to the shared resource and to this instance; sendMsgAndCheck reads the
    // instance copy on every request to choose long or short connections.
    NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
    this.isUseConnectionPool = isUseConnectionPool;

    // encoding is the static server charset, GBK as set in the static block. cm is created before
    // the parameter checks below, using isShareServiceConfig as it stands at this moment.
    ExtendedConfig.setEncoding(encoding);
    cm = new CommunicatorManager(this.isShareServiceConfig);

    // These raw bytes, in the platform default charset, are what the helper agents later receive
    // through initSign, initCert and initCqp. Each registered server instead gets a SHA-1 digest
    // of its password, built by the private overload.
    if (password != null) {
      pwd = password.getBytes();
    }

    // Null or empty ip or port fails with -1025 here. The exception reaches the caller, because
    // this overload declares NetSignAgentException instead of returning a result map.
    if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
      throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
    }

    // No comma means a single server. Integer.parseInt throws NumberFormatException for a port
    // such as "90a0", and that unchecked exception is not converted to a NetSignAgentException
    // here.
    if (ip.indexOf(",") < 0) {
      boolean result = openSignServer(ip, Integer.parseInt(port), password);
      if (!result) {
        throw new NetSignAgentException(-1002,
            "OpenSignServer{ip:" + ip + ";port:" + port + "} Failed");
      }
    } else {
      // Comma lists are paired by position: ip "hostA,hostB" with port "9000,9001" opens hostA on
      // 9000 and hostB on 9001, each with the password at the same position in the password list.
      String[] ips = ip.split(",");
      String[] ports = port.split(",");
      String[] passwords = password == null ? null : password.split(",");

      // With a list, the instance pwd keeps only the first password, so the helper agents use that
      // one value whatever server they talk to.
      if (passwords != null && passwords.length > 0) {
        pwd = passwords[0].getBytes();
      }

      boolean[] results = new boolean[ips.length];
      // The first failure throws -1002 and ends the loop; services already added to cm before that
      // point stay registered.
      for (int i = 0, length = ips.length; i < length; i++) {
        results[i] = this.openSignServer(ips[i], Integer.parseInt(ports[i]), passwords == null ? null : passwords[i]);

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
      // Port 0 passes this test; only negative ports are rejected. The exception is caught just
      // below and turned into a false return, the same as any digest or charset failure.
      if (ip == null || "".equals(ip) || port < 0) {
        throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
      }

      // Each server gets the SHA-1 digest of the GBK bytes of its password, always 20 bytes
      // whatever the password length. A null password leaves the local pwd null and the service is
      // registered without a credential.
      MessageDigest md = MessageDigest.getInstance("SHA1");
      if (password != null) {
        pwd = md.digest(password.getBytes("GBK"));
      }
    } catch (Exception e) {
      logException(e);
      return false;
    }

    // Reached only when validation and hashing succeeded; the result reports whether the optional
    // address probe worked.
    return this.openConnection(ip, port, pwd);
  }

  /**
   * 直连模式。需要时先检查服务器地址能否连通，然后登记服务。
   */
  private boolean openConnection(String ip, int port, byte[] pwd) {
    logString("openConnection{" + "" + "}");

    // Starts true, so without the address check every service counts as opened successfully.
    boolean connectionok = true;

    // The probe is a plain TCP connect bounded by the static timeout, 60000 ms as set in the
    // static block. The socket is closed in finally and never carries requests; it only shows that
    // the address answers.
    if (this.checkIPAddress) {
      try {
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        connection = new Socket();
        connection.connect(socketAddress, timeout);
        connection.setTcpNoDelay(true);
        connection.setSoTimeout(timeout);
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

    // The service is registered even when the probe failed; the false return value is what makes
    // the public overload throw -1002.
    NSPSService s = new NSPSService();
    s.setIp(ip);
    s.setPort(port);
    s.setTimeout(timeout);
    s.setApiPasswd(pwd);

    // cm must already exist here, which holds because only openSignServer calls this, after
    // creating the manager.
    cm.addService(s);

    return connectionok;
  }

  /**
   * 关闭与签名服务服务器的连接。
   */
  public UpkiResult closeSignServer() {
    logString("closeSignServer{" + "" + "}");
    try {
      // The probe socket was already closed by openConnection; closing an already closed
      // java.net.Socket has no effect.
      if (connection != null) {
        connection.close();
      }
      // Called before openSignServer, cm is null and the resulting NullPointerException is
      // returned as code -1 like any other failure.
      this.cm.closeCommunicator();
    } catch (Exception e) {
      logException(e);
      return createUpkiResultByError(-1, e.getMessage());
    }
    // The success result has only bool_result and return_code; no server reply is involved, so
    // there is no device_id.
    Map<String, Object> map = new HashMap<String, Object>();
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
      // SM3 is computed with the local SM3 utility; every other name is looked up in the provider
      // registered by the static block, so e.g. "SHA256" yields a digest only if that provider
      // offers the name. A null sDigestAlg throws NullPointerException at equals and comes back as
      // -1023.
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
    // No server is involved, so the map never carries device_id. str_content is the Base64 digest,
    // e.g. the 32 bytes of an SM3 digest become 44 Base64 characters.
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
      // Reads the stream in 100 KiB chunks (1024 * 100 bytes) until read returns 0 or -1. The
      // stream is neither reset nor closed, so the caller keeps ownership and its position ends
      // after the last byte read.
      if (sDigestAlg.equals("SM3")) {
        SM3 sm3 = new SM3();
        byte[] bs = new byte[1024 * 100];
        int readed = 0;
        while ((readed = pMsg.read(bs)) > 0) {
          sm3.update(bs, 0, readed);
        }
        // The SM3 object writes its output into a buffer sized from getDigestLength instead of
        // returning a new array.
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
        // dig.digest() finishes the running hash; for the same bytes the Base64 result equals that
        // of the byte-array overload.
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
      // Only null is rejected; an empty array is sent to the server as it is.
      if (plainText == null) {
        return createUpkiResultByError(-1027, "The plaintext is null");
      }
      // bankID carries the direction: "enc" here and "dec" in the decrypt methods, both on
      // UnSymmEncryptionProcessor; the mode string rides in the symmetrical-algorithm field.
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("enc");
      req.setPlainText(plainText);
      req.setSymmetricalAlg(UNSYM_MODE);

      // certId and pubKey are independent: empty values are skipped, and when both are set the
      // request carries the DN and the key together.
      if (certId != null && !"".equals(certId)) {
        req.setEncCertDN(certId);
      }

      // pubKey is in fact a certificate: getBase64Cert strips PEM markers, the Base64 is decoded
      // into an X509Certificate, and only its public key, converted by transpublickey, is put into
      // the request.
      if (pubKey != null && !"".equals(pubKey)) {
        String base64Cert = getBase64Cert(pubKey);
        X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
        // generateCertificate signals unparsable input with null, which is reported as -1026
        // before anything is sent.
        if (certificate == null) {
          return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
        req.setPublicKey(NetSignAgentUtil.transpublickey(certificate.getPublicKey()));
      }

      // sendMsgAndCheck throws ServerProcessException for a negative server result, so the lines
      // after it run only on success.
      NSMessageOpt res = sendMsgAndCheck(req);
      byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
      // str_content is Base64 text of the returned cipher bytes.
      result = NetSignAgentUtil.encode(cryptoText);
      getDeviceIdFromRes(res, map);
      freeObjects(req, res);
    } catch (NetSignAgentException e) {
      // NetSignAgentException keeps its own code; ServerProcessException also passes its extra
      // message, which checkResult fills with the server's device id; anything else becomes -1.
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
      // This overload takes the mode from the caller and rejects an empty one with -1026 before
      // any request exists; otherwise it builds the same request as the three-argument form.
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
    // Same as the five-argument form with UNSYM_MODE, for callers that only need to choose the SM2
    // output layout.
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
      // An empty mode is refused here, so the default mode only applies through the four-argument
      // overload.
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
      // The server cipher is re-encoded by convertSM2Cipher: sm2CipherType 0 gives ASN1 with order
      // C132, 1 ASN1 with C123, 3 NOASN1 with C123, and 2 or any other value NOASN1 with C132. If
      // the conversion throws, the server bytes are encoded unchanged.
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
      // Null cipher text fails with -1022; an empty string is still decoded and sent.
      if (pEnData == null) {
        return createUpkiResultByError(-1022, "The cipherText is null");
      }
      if (modAndPadding == null || "".equals(modAndPadding)) {
        return createUpkiResultByError(-1026, "modAndPadding is empty");
      }
      NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
      req.setBankID("dec");
      // The Base64 input is decoded here, so the server receives raw cipher bytes.
      req.setCryptoText(NetSignAgentUtil.decode(pEnData));
      req.setSymmetricalAlg(modAndPadding);
      if (sCertDN != null && !"".equals(sCertDN)) {
        req.setEncCertDN(sCertDN);
      }

      NSMessage res = sendMsgAndCheck(req);
      result = res.getPlainText();

      // A success code without plaintext is still reported as failure -1026.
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

    // str_content holds the raw plaintext byte array here, whereas the encrypt methods put Base64
    // text under the same key; readers must cast accordingly.
    map.put("bool_result", Boolean.TRUE);
    map.put("return_code", new Integer(0));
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
      // The default mode is used; callers needing another mode use the three-argument overload.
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
    // Delegates with the default mode string UNSYM_MODE.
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
      // convertSM2Sequence parses the Base64 input: bytes[0] is the cipher sent first, and
      // bytes[1][0] is a tag byte kept for the second attempt below. If parsing throws, the
      // generic catch returns -1.
      bytes = ConvertSM2Cipher.convertSM2Sequence(encData);
      req.setCryptoText(bytes[0]);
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
      // Server code -100110 triggers one more attempt through the private overload, which
      // re-encodes encData by the saved tag. bytes is set at this point, because only
      // sendMsgAndCheck throws this exception and it runs after the conversion. The new result is
      // returned as it is, and the first error is not logged.
      if (e.getErrorCode() == -100110) {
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

	/*
	 * 统一PKI接口：签名、验签、数字信封
	 */


	/**
	 * RAW签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult rawSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("rawSign{\n" + "sCertDN:" + sCertDN
				+ "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		try {
			// Null or empty data fails with -1027 before any request is built.
			if (pOrgData == null || pOrgData.length == 0) {
				return this.createUpkiResultByError(-1027, "The plaintext is null");
			}

			// RAWSignProcessor request. The data passes checkAndZip and then checkAndEncrypt, both
			// given req; most methods that send plaintext use the same pair in the same order.
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			// Empty digest or DN values are left unset rather than sent as empty strings.
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			// signatureResult puts the Base64 signature under sign_text and adds tsa_text when the
			// reply reports TSA use.
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);

			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * RAW验签
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @param pSignData
	 * @param sPublickey
	 * @return
	 */
	public UpkiResult rawVerify(final byte[] pOrgData, final String sCertDN, final String sDigestAlg, final String pSignData, final String sPublickey) {
		// 记录日志记录入口参数
		this.logString("rawVerify {\n" + "sCertDN:" + sCertDN
				+ "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\npSignData:" + pSignData
				+ "\nsPublickey:" + sPublickey
				+ "\n}");
		try {
			// Only the Base64 decode is guarded here; every other failure is caught inside the
			// byte-array overload.
			return this.rawVerify(pOrgData, sCertDN, sDigestAlg, NetSignAgentUtil.decode(pSignData), sPublickey);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Core RAW verification with a byte signature; the string overload, rawVerify4TIPS and the
	 * mode-based overload taking a Base64 key all end here.
	 */
	public UpkiResult rawVerify(final byte[] pOrgData, final String sCertDN, final String sDigestAlg, final byte[] pSignData, final String sPublickey) {
		try {
			// paraEmpty throws -1027 for missing plaintext and -1022 for a missing signature; the
			// catch below turns them into result maps.
			paraEmpty(pOrgData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");
			// Uses PBCRAWVerifyProcessor, while the overloads that take an X509Certificate use
			// RAWVerifyProcessor.
			NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setCryptoText(pSignData);
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			// A given certificate contributes only its subject DN, which replaces any sCertDN set
			// above; its public key is not placed in the request. Any parse failure, a null
			// certificate included, gives -1026.
			if (null != sPublickey && !"".equals(sPublickey)) {
				try {
					String base64Cert = this.getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				}
				catch (Exception e) {
					this.logException(e);
					return this.createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
				}
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			// rawVerifyResult returns no plaintext; sign_* fields appear only when the reply
			// carries a certificate.
			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);

			return result;

		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * RAW验签，验签失败时补零后再次验签
	 * @param plain
	 * @param signed
	 * @param digestAlg
	 * @param dn
	 * @param b64Cert
	 * @return
	 */
	public UpkiResult rawVerify4TIPS(final byte[] plain, final String signed, final String digestAlg, final String dn, final String b64Cert)
	{
		// First attempt with the signature exactly as given.
		UpkiResult result = this.rawVerify(plain, dn, digestAlg, signed, b64Cert);

		int ec = result.getReturnCode();

		// Only -100130 and -100129, which the comment below treats as failed verification, lead to
		// a second attempt; success and every other code return the first result.
		if (-100130 == ec || -100129 == ec) {
			// 验签失败，尝试补零再次验签
			try {
				// The signature is decoded again here because the string overload keeps its
				// decoded bytes internal.
				byte[] crypto = Base64.decode(signed);
				ConsoleLogger.logBinary("crypto", crypto);

				// fixUnsignedTo32 produces the adjusted signature, which is Base64-encoded again;
				// the second result replaces the first whatever its code.
				byte[] sig = NetSignAgentUtil.fixUnsignedTo32(crypto);
				ConsoleLogger.logBinary("sig", sig);

				result = this.rawVerify(plain, dn, digestAlg, Base64.encode(sig), b64Cert);
			}
			catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 不带原文验签，验签失败时补零后以RAW方式再次验签
	 * @param plain
	 * @param signed
	 * @return
	 */
	public UpkiResult detachedVerify4TIPS(final byte[] plain, final byte[] signed) {
		// 记录入口参数日志
		this.logString("detachedVerify{\n"
				+ "plain: " + plain + "\n"
				+ "}");

		try {
			// The PKCS#7 signature is sent as given; neither it nor plain goes through zip or
			// encrypt here.
			NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
			req.setCryptoText(signed);
			req.setPlainText(plain);
			NSMessageOpt res = this.sendMsgAndCheck(req);

			UpkiResult result = detachedVerifyResult(res);

			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			// On -100130 or -100129 the PKCS#7 is parsed locally: its signer certificate and raw
			// signature are taken out, the signature adjusted by fixUnsignedTo32, and a RAW
			// verification is sent instead of the detached one.
			int ec = e.getErrorCode();

			if (-100130 == ec || -100129 == ec) {
				// 验签失败，尝试补零再次验签
				try {
					PKCS7SignedData p7 = PKCS7SignedDataParser.parse(signed, "INFOSEC");

					X509Certificate cert = p7.getSignCert();

					byte[] sig = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
					ConsoleLogger.logBinary("sig", sig);

					// rawVerify(signed, plain, cert) takes the signature first and the plaintext
					// second.
					UpkiResult result = rawVerify(sig, plain, cert);

					return result;
				}
				catch (Exception e2) {
					this.logException(e2);
					return createUpkiResultByError(-1, e2.getMessage());
				}
			}
			else {
				// Other server errors return with the device id; this branch does not log them.
				return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
			}
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 带原文签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult attachedSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("attachedSign{\n" + "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		try {
			// Null or empty data fails with -1027.
			if (pOrgData == null || pOrgData.length == 0) {
				return this.createUpkiResultByError(-1027, "input parameter is null");
			}

			// AttachedSignProcessor; the data gets the same zip-then-encrypt preparation as in
			// rawSign.
			NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);

			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			// Reply handling is shared with rawSign and detachedSign through signatureResult.
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			// This catch returns -1 without logging, unlike the other catches of this method.
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 带原文验签
	 * @param pSignData
	 * @return
	 */
	public UpkiResult attachedVerify(final String pSignData) {
		// 记录日志记录入口参数
		this.logString("attachedVerify {\n" + "pSignData: " + pSignData + " \n}");
		try {
			// false: the reply is not asked to carry the signer certificate, so sign_cert stays
			// absent.
			return this.attachedVerify(NetSignAgentUtil.decode(pSignData), false);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * 带原文验签(返回证书)
	 * @param pSignData
	 * @return
	 */
	public UpkiResult attachedVerifyByCert(final String pSignData) {
		// 记录日志记录入口参数
		this.logString("attachedVerifyByCert {\n" + "pSignData: " + pSignData + " \n}");
		try {
			// true asks the server to return the signer certificate, which attachedVerifyResult
			// stores under sign_cert.
			return this.attachedVerify(NetSignAgentUtil.decode(pSignData), true);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Byte-level attached verification: the signed blob is the only input, and the verified
	 * content comes back as plain_text.
	 */
	public UpkiResult attachedVerify(final byte[] signedBytes, final boolean returnCert) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
			byte[] signed = signedBytes;
			// The signed blob goes through checkOrZip, not checkAndZip, and then checkAndEncrypt.
			signed = NetSignAgentUtil.checkOrZip(signed, req);
			signed = NetSignAgentUtil.checkAndEncrypt(signed, req);
			req.setCryptoText(signed);
			if (returnCert) {
				req.setTransCert(true);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			// attachedVerifyResult applies checkAndDecrypt with the reply's communicate mode
			// before placing the content under plain_text.
			UpkiResult result = attachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult detachedSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("detachedSign{\n" + "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		// Here the empty check sits before the try; the outcome is the same -1027 map as in
		// attachedSign.
		if (pOrgData == null || pOrgData.length == 0) {
			return this.createUpkiResultByError(-1027, "input parameter is null");
		}
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			// Output is the Base64 signature under sign_text; the signed data itself is not part
			// of it.
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文验签
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerify(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerify{\n" + "pOrgData: " + pOrgData
				+ "\npSignData: " + pSignData + "\n}");
		try {
			// Decodes the Base64 signature and delegates without certificate return.
			return this.detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData), false);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * 不带原文验签【返回验证通过的证书】
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerifyByCert(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyByCert{\n" + "pOrgData: " + pOrgData
				+ "\npSignData: " + pSignData + "\n}");
		try {
			// Same as detachedVerify but with certificate return, so sign_cert is filled on
			// success.
			return this.detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData), true);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Shared body of the two detached verify methods above; failures come back as result maps, not
	 * exceptions.
	 */
	private UpkiResult detachedVerify(final byte[] pOrgData, final byte[] signedBytes, final boolean returnCert) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			// Only the plaintext goes through zip and encrypt; the signature bytes travel
			// untouched.
			req.setCryptoText(signedBytes);
			req.setPlainText(plainBytes);
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			// detachedVerifyResult fills plain_text, the sign_* fields and, when requested,
			// sign_cert.
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 验证证书的接口
	 *
	 * @param cert
	 * @param dn
	 * @return
	 */
	public UpkiResult verifyCert(final X509Certificate cert, final String dn) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("VerifyCertProcessor");
			// VerifyCertProcessor receives the DN and the converted certificate; the reply is read
			// with rawVerifyResult, so success means bool_result true, with sign_* fields only
			// when a certificate came back.
			req.setSignCertDN(dn);
			req.setCert(NetSignAgentUtil.transcertificate(cert));
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 验证Raw签名的接口
	 *
	 * @param signed
	 * @param plain
	 * @param cert
	 * @return
	 */
	public UpkiResult rawVerify(final byte[] signed, final byte[] plain, final X509Certificate cert) {
		// Argument order is signature, plaintext, certificate.
		try {
			paraEmpty(plain, -1027, "plain");
			paraEmpty(signed, -1022, "cipher");
			// RAWVerifyProcessor with an explicit certificate; unlike rawVerify(byte[], String,
			// X509Certificate) further down, the plaintext here is neither zipped nor encrypted.
			NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
			req.setCryptoText(signed);
			req.setPlainText(plain);
			req.setCert(NetSignAgentUtil.transcertificate(cert));
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文验签，数据为base64编码
	 * @param pOrgData
	 * 		原文
	 * @param pSignData
	 * 		base64格式的signedData
	 * @return
	 */
	public UpkiResult detachedVerifyWangLian(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyWangLian {\n" + "pOrgData:" + pOrgData
				+ "\n" + "pSignData: " + pSignData + "}");
		// Delegates without certificate return.
		return this.detachedVerifyWangLian(pOrgData, pSignData, false);
	}

	/**
	 * 不带原文验签，数据为base64编码【同时返回证书】
	 * @param pOrgData
	 * 		原文
	 * @param pSignData
	 * 		base64格式的signedData
	 * @return
	 */
	public UpkiResult detachedVerifyWangLianByCert(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyWangLianByCert {\n" + "pOrgData:" + pOrgData
				+ "\n" + "pSignData: " + pSignData + "}");
		// Delegates with certificate return.
		return this.detachedVerifyWangLian(pOrgData, pSignData, true);
	}

	/**
	 * 不带原文验签接口
	 * @param pOrgData
	 * @param pSignData
	 * @param returnCert
	 * @return
	 */
	private UpkiResult detachedVerifyWangLian(final byte[] pOrgData, final String pSignData, final boolean returnCert) {
		try {
			// PBCSHLCDetachedVerifyProcessor; the Base64 signature is decoded before the plaintext
			// steps.
			NSMessage req = NetSignAgentUtil.createMessage("PBCSHLCDetachedVerifyProcessor");
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			// pOrgData may be null: attachedVerifyWangLian and its ByCert variant reuse this path
			// with null plaintext.
			byte[] plainBytes = pOrgData;

			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(plainBytes);
			if (returnCert) {
				req.setTransCert(true);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Passes null plaintext to the detached form, so only the signed data goes to the server.
	 */
	public UpkiResult attachedVerifyWangLian(final String b64SignedData) {
		return this.detachedVerifyWangLian(null, b64SignedData);
	}

	public UpkiResult attachedVerifyWangLianByCert(final String b64SignedData) {
		return this.detachedVerifyWangLianByCert(null, b64SignedData);
	}

	/**
	 * 封装数字信封
	 * @param pOrgData
	 * @param sCertDN
	 * @param sAlg
	 * @param sPublicKey
	 * @return
	 */
	public UpkiResult encryptEnvelope(final byte[] pOrgData, final String sCertDN, final String sAlg, final String sPublicKey) {
		// 记录日志记录入口参数
		this.logString("encryptEnvelope{\n"
				+ "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsAlg:" + sAlg
				+ "\nsPublicKey:" + sPublicKey
				+ "\n}");
		try {
			// Null fails with -1026; an empty array is sent.
			if (pOrgData == null) {
				return this.createUpkiResultByError(-1026, "The plaintext is null");
			}
			// MakeEnvelopedMSGProcessor; the data gets the usual zip-then-encrypt preparation.
			NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");

			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			// A given certificate is sent whole with transCert set; any parse failure returns
			// -1050 before the algorithm is checked.
			if (null != sPublicKey && !"".equals(sPublicKey)) {
				try {
					String base64Cert = this.getBase64Cert(sPublicKey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setTransCert(true);
					req.setCert(NetSignAgentUtil.transcertificate(certificate));
				}
				catch (Exception e) {
					this.logException(e);
					return this.createUpkiResultByError(-1050, "parsing certificate failure from sPublickey");
				}
			}
			// The algorithm check follows the certificate handling, so a bad certificate is
			// reported even when sAlg is empty as well; a blank value such as "  " also fails.
			if (null == sAlg || "".equals(sAlg.trim())) {
				return this.createUpkiResultByError(-1026, "The sAlg can not be empty");
			}
			else {
				req.setSymmetricalAlg(sAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			// envelopeResult puts the Base64 envelope under enc_text.
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 封装数字信封
	 * @param plain
	 * @param alg
	 * @param certId
	 * @param base64Cert
	 * @param cert
	 * @param listPriority
	 * @return
	 */
	public UpkiResult encryptEnvelope(final byte[] plain, final String alg, final String certId, String base64Cert, final X509Certificate cert, final boolean listPriority)
	{
		try {
			// Null or empty data fails with -1026.
			if (plain == null || plain.length == 0) {
				return this.createUpkiResultByError(-1026, "param is null or empty");
			}
			// This overload uses MakeEnvelopeProcessor, while the other two use
			// MakeEnvelopedMSGProcessor.
			NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");

			byte[] plainBytes = plain;
			// checkZipAndEncrypt performs both preparation steps in one call.
			plainBytes = NetSignAgentUtil.checkZipAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);

			if (null == alg || "".equals(alg.trim())) {
				return this.createUpkiResultByError(-1026, "alg is null or empty");
			}
			req.setSymmetricalAlg(alg);

			// certId is sent even when null, and listPriority travels in the TSA flag of the
			// request.
			req.setEncCertDN(certId);
			req.setUsedTSA(listPriority);

			// 由base64证书和证书对象得到加密证书
			X509Certificate encCert = cert;

			// Blank Base64 text is left as is; otherwise PEM markers are stripped. generateX509
			// then picks a certificate from the text or the given object, and any failure is
			// reported as -100118.
			try {
				if (null != base64Cert && !(base64Cert.trim().length() == 0)) {
					base64Cert = this.getBase64Cert(base64Cert);
				}
				encCert = NetSignAgent.generateX509(base64Cert, encCert);
			}
			catch (Exception e) {
				return this.createUpkiResultByError(-100118, "cert encoding error");
			}

			// 给netsign发送证书
			try {
				// The certificate is attached and flagged only when one was found; otherwise the
				// request carries only certId.
				if (null != encCert) {
					req.setCert(encCert);
					req.setTransCert(true);
				}
			}
			catch (Exception e) {
				return this.createUpkiResultByError(-100118, "cert encoding error");
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}



	public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId,
			String base64Cert, X509Certificate cert) {
		try {
			if (plain == null || plain.length == 0) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			X509Certificate encCert = cert;
			try {
				if (base64Cert != null && base64Cert.trim().length() != 0) {
					base64Cert = getBase64Cert(base64Cert);
				}
				// generateX509 chooses between the text and the object; if neither yields a
				// certificate, getCertInfo fetches one from the server by certId, and a failed
				// lookup leaves encCert null.
				encCert = NetSignAgent.generateX509(base64Cert, encCert);
				if (encCert == null) {
					UpkiResult certRes = getCertInfo(certId);
					if (certRes.getReturnCode() >= 0) {
						encCert = certRes.getSignCert();
					}
				}
			} catch (Exception e) {
				return createUpkiResultByError(-100118, "cert encoding error");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeEnvelopedMSGProcessor");
			plain = NetSignAgentUtil.checkZipAndEncrypt(plain, req);
			req.setPlainText(plain);
			// alg is sent without the empty check that the other overloads make.
			req.setSymmetricalAlg(alg);
			req.setEncCertDN(certId);
			// setCert may receive null here; transCert is set only for a real certificate.
			req.setCert(encCert);
			try {
				if (encCert != null) {
					// reading the subject checks that the certificate is usable
					encCert.getSubjectDN();
					req.setTransCert(true);
				}
			} catch (Exception e) {
				return createUpkiResultByError(-100118, "cert encoding error");
			}
			NSMessage res = sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult decryptEnvelope(String pEnvelopData, String sCertDN) {
		logString("decryptEnvelope {\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "pEnvelopData:"
				               + pEnvelopData
				               + "\n}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptoEnvelopedMSGProcessor");
			// The envelope is Base64-decoded and passed through checkAndZip before sending.
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
			req.setCryptoText(encBytes);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// decryptEnvelopeResult applies checkAndDecrypt to the returned plaintext and
			// describes the decryption certificate under the enc_* keys.
			UpkiResult result = decryptEnvelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult encryptWangLianEnvelope(byte[][] pOrgData,
			String sCertDN, String sAlg) {

		logString("encryptWangLianEnvelope {\n" + "pOrgData:" + pOrgData
				+ "\n"
				+ "sCertDN:" + sCertDN + "\n" + "sAlg:" + sAlg + "\n}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeWangLianEnvelopedProcessor");
			String plainLength = "";
			byte[] allPlain = null;

			// Null or empty input fails with -1026.
			if ((pOrgData == null) || (pOrgData.length == 0)) {
				return createUpkiResultByError(-1026,
						"The plaintext is null");
			} else if (pOrgData.length == 1) {
				allPlain = pOrgData[0];
				plainLength = pOrgData[0].length + "";
			} else {
				// Several parts are concatenated in order and their lengths listed with trailing
				// commas: parts of 3, 5 and 2 bytes give a 10-byte buffer and "3,5,2,". A null
				// part throws NullPointerException, returned as -1.
				for (int i = 0; i < pOrgData.length; i++) {
					if (allPlain == null) {
						allPlain = new byte[pOrgData[0].length];
						System.arraycopy(pOrgData[0], 0, allPlain, 0,
								pOrgData[0].length);
					} else {
						byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + pOrgData[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(pOrgData[i], 0, allPlain, tmp.length,
								pOrgData[i].length);
					}
					plainLength = plainLength + pOrgData[i].length + ",";
				}
			}

			req.setPlainText(allPlain);
			// The length list travels in the bank-name field of the request.
			req.setBankName(plainLength);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			if ((sAlg != null) && (!"".equals(sAlg))) {
				req.setSymmetricalAlg(sAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// The reply's crypto text is split back into parts, each Base64-encoded in order under
			// enc_wanglian_envelope.
			byte[][] cryptoText = NetSignAgentUtil
					.splitTextFromTransValue(res.getCryptoText());
			String[] encStr = new String[cryptoText.length];
			for (int i = 0; i < encStr.length; i++) {
				encStr[i] = NetSignAgentUtil.encode(cryptoText[i]);
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", encStr);
			getDeviceIdFromRes(res, map);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult decryptWangLianEnvelope(String[] cryptoText,
			String sCertDN) {
		logString("decryptWangLianEnvelope {\n" + "cryptoText: "
				               + cryptoText
				               + "\n"
				               + "sCertDN: "
				               + sCertDN
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptWangLianEnvelopeProcessor");

			StringBuffer cryptoLength = new StringBuffer();
			byte[] allCrypto = null;
			// At least two elements are required: element 0 goes to the crypto-text field and
			// elements 1 onward are data parts.
			if ((cryptoText == null) || (cryptoText.length < 2)) {
				return createUpkiResultByError(-1022, "The cryptText is null");
			}
			// Lengths follow the convention of encryptWangLianEnvelope: exactly one data part
			// gives e.g. "16", several give e.g. "16,32,".
			if (cryptoText.length == 2) {
				allCrypto = NetSignAgentUtil.decode(cryptoText[1]);
				cryptoLength = new StringBuffer(allCrypto.length + "");
			} else {
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = NetSignAgentUtil.decode(cryptoText[i]);
					if (allCrypto == null) {
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0,
								cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
								cryptbs.length);
					}
					cryptoLength.append(cryptbs.length).append(",");
				}
			}
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			// Decoded element 0 is the crypto text, and the joined data parts go into the
			// hash-value field.
			req
					.setCryptoText(NetSignAgentUtil.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setBankName(cryptoLength.toString());

			NSMessage res = sendMsgAndCheck(req);

			// dec_wanglian_envelope holds byte arrays, not Base64 strings.
			byte[][] plainText = NetSignAgentUtil
					.splitTextFromTransValue(res.getPlainText());
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			getDeviceIdFromRes(res, map);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult encryptAndSignEnvelope(byte[] pOrgData,
			String sSignCertDN, String sEncryCertDN, String digestAlg,
			String sAlg) {
		logString("encryptAndSignEnvelope{\n"
				               + "pOrgData:"
				               + pOrgData
				               + "\n"
				               + "sSignCertDN:"
				               + sSignCertDN
				               + "\n"
				               + "sEncryCertDN:"
				               + sEncryCertDN
				               + "\n"
				               + "digestAlg:"
				               + digestAlg
				               + "\n"
				               + "sAlg:"
				               + sAlg
				               + "\n" + "}");

		try {
			// MakeMSEnvelopedMSGProcessor takes a signing DN and an encryption DN in one request;
			// empty fields are left unset.
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeMSEnvelopedMSGProcessor");

			// The data is prepared with zip then encrypt; null is not checked first.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);
			if ((sEncryCertDN != null) && (!"".equals(sEncryCertDN))) {
				req.setEncCertDN(sEncryCertDN);
			}
			if ((sSignCertDN != null) && (!"".equals(sSignCertDN))) {
				req.setSignCertDN(sSignCertDN);
			}
			if ((sAlg != null) && (!"".equals(sAlg))) {
				req.setSymmetricalAlg(sAlg);
			}
			if ((digestAlg != null) && (!"".equals(digestAlg))) {
				req.setDigestAlg(digestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult decryptAndVerifyEnvelop(String pEnvelopData,
			String sCertDN, String digestAlg) {
		logString("decryptAndVerifyEnvelop {\n"
				               + "pEnvelopData:"
				               + pEnvelopData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "digestAlg:"
				               + digestAlg
				               + "\n}");

		try {
			// DecryptoMSEnvelopedMSGProcessor; decryptEnvelopeResult adds the sign_* fields only
			// when the reply names a signer.
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptoMSEnvelopedMSGProcessor");
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
			req.setCryptoText(encBytes);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			if ((digestAlg != null) && (!"".equals(digestAlg))) {
				req.setDigestAlg(digestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = decryptEnvelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult rawSignHash(String digestData, String sCertDN,
			String sDigestAlg) {
		logString("rawSignHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:"
				               + sDigestAlg
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWSignHashProcessor");
			// The digest itself is the plaintext field: the Base64 text is decoded but neither
			// zipped nor encrypted.
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult rawSignHash(byte[] digestData, String sCertDN,
			String sDigestAlg) {
		logString("rawSignHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:" + sDigestAlg + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWSignHashProcessor");
			// Byte form of the same request; digestData is sent unchanged.
			req.setPlainText(digestData);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult rawVerifyHash(String digestData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		logString("rawVerifyHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:"
				               + sDigestAlg
				               + "\n"
				               + "sPublickey :" + sPublickey + "\n" + "}");

		try {
			// Both inputs are Base64 text; -1027 or -1022 when empty.
			paraEmpty(digestData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyHashProcessor");

			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			// Here the whole certificate travels with transCert, whereas rawVerify sends only its
			// subject DN. A null certificate from generateCertificate is passed on as is.
			if ((sPublickey != null) && (!"".equals(sPublickey))) {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil.decode(base64Cert));
				req
						.setTransCert(true);
				req.setCert(certificate);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult detatchedSignHash(String digestData, String sCertDN,
			String sDigestAlg) {
		logString("detatchedSignHash {\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "sCertDN: "
				               + sCertDN
				               + "\n"
				               + "sDigestAlg: "
				               + sDigestAlg
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedSignHashProcessor");
			// DetachedSignHashProcessor; the decoded digest is the plaintext and the reply is read
			// by signatureResult into a Base64 sign_text.
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult detachedVerifyHash(String digestData, String pSignData) {
		logString("detachedVerifyHash{\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "pSignData: "
				               + pSignData
				               + "}");
		// Without certificate return.
		return detachedVerifyHash(digestData, pSignData, false);
	}

	public UpkiResult detachedVerifyHashByCert(String digestData,
			String pSignData) {
		logString("detachedVerifyHashByCert{\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "pSignData: "
				               + pSignData
				               + "}");
		// With certificate return, so sign_cert is filled on success.
		return detachedVerifyHash(digestData, pSignData, true);
	}

	private UpkiResult detachedVerifyHash(String digestData,
			String pSignData, boolean returnCert) {
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			try {
				// The signature is parsed locally only to learn its digest algorithm: the OID is
				// mapped to a name through digestOIDName, and a parse failure returns -1011 before
				// any request.
				cryptoBytes = NetSignAgentUtil.decode(pSignData);
				PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
						"INFOSEC");
				String digestAlgOID = p7.getDigestAlgOid();
				// An OID missing from the map gives null, and null is then sent as the digest
				// algorithm.
				digestAlg = NetSignAgentUtil.digestOIDName.get(digestAlgOID);
				cert = p7.getSignCert();
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1011, "Decode signedtext failed:"
						+ e.getMessage());
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedVerifyHashProcessor");

			// digestData and pSignData are both decoded from Base64; pSignData is decoded a second
			// time here.
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			req
					.setCryptoText(NetSignAgentUtil.decode(pSignData));
			req.setDigestAlg(digestAlg);
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult getCertInfo(String certID) {
		logString("getCertInfo{" + "certID:" + certID + "}");
		try {
			// DownloadRAWCertProcessor looks the certificate up by certID placed in the sign-DN
			// field and is asked to return it.
			NSMessage req = NetSignAgentUtil
					.createMessage("DownloadRAWCertProcessor");
			req.setSignCertDN(certID);
			req.setTransCert(true);
			NSMessageOpt res = sendMsgAndCheck(req);
			Map map = new HashMap();
			if (res.getCert() != null) {
				X509Certificate pCertificate = res.getCert();
				map.put("sign_subject", pCertificate.getSubjectDN()
						.toString());
				// The serial number is hex without leading zeros, e.g. serial 255 gives "ff";
				// validity dates use the yyyyMMddHHmmss form of formatDate.
				map.put("sign_ser_number", pCertificate.getSerialNumber()
						.toString(16));
				map.put("sign_issuer", pCertificate.getIssuerDN().toString());

				map.put("sign_start_time", formatDate(pCertificate
						.getNotBefore()));
				map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));
			}
			X509Certificate cert = res.getCert();
			// base64_cert is the Base64 of the DER encoding, and sign_cert holds the certificate
			// object itself.
			map.put("base64_cert", NetSignAgentUtil.encode(cert
					.getEncoded()));
			map.put("sign_cert", res.getCert());
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			getDeviceIdFromRes(res, map);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			// A server error without message gets a fixed not-found text, keeping the server code
			// and device id.
			if (e.getMessage() == null) {
				return createUpkiResultByError(e.getErrorCode(),
						"No matching certificate was found",
						e.getExtMsg());
			} else {
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}



    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param pOrgData 未签名原文（必填）
     * @param pSignData 签名数据（必填）
     * @param bankName 银行名称（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData,String bankName) {
        logString("uploadCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "bankName:" + bankName + "\n" +
                "}");

        Map map = new HashMap();
        try {

            // The private detachedVerify with bRetCert 1 throws instead of returning errors, so a
            // failed verification jumps to the catches and nothing is uploaded; on success its
            // sign_cert is the certificate sent.
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");

            // sign_subject uses getName here, while other methods use toString of the DN.
            map.put("sign_subject", cert.getSubjectDN().getName());
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            // UploadRAWCertProcessor; bankName is set only when non-empty, and the reply's device
            // id is copied into the result.
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);

            NSMessage res = sendMsgAndCheck(req);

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

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param pOrgData 未签名原文（必填）
     * @param pSignData 签名数据（必填）
     * @param bankName 银行名称（可选）
     * @param bankCode 银行代码（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData,String bankName, String bankCode) {
        logString("uploadCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "bankName:" + bankName + "\n" +
                "bankCode:" + bankCode + "\n" +
                "}");


        Map map = new HashMap();
        try {
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");

            map.put("sign_subject", cert.getSubjectDN().getName());
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);
            // bankCode travels in the bank-ID field.
            if (bankCode != null && !"".equals(bankCode))
                req.setBankID(bankCode);
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);

            // 释放无用的变量
            freeObjects(req, res);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param base64Cert base64编码的证书（必填）
     * @param bankName 银行名称（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(String base64Cert,String bankName) {
        logString("uploadCert{\n" +
                "base64Cert:" + base64Cert + "\n" +
                "bankName:" + bankName + "\n" +
                "}");

        Map map = new HashMap();
        try {
            // -1091 when the certificate text is empty.
            UpkiAgent.paraEmpty(base64Cert, -1091,"base64Cert");
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            // The text's own bytes are handed to generateCertificate without Base64 decoding,
            // unlike rawVerify and encryptEnvelope, which decode first.
            X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);

            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            freeObjects(req, res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param base64Cert base64编码的证书（必填）
     * @param bankName 银行名称（可选）
     * @param bankCode 银行代码（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(String base64Cert,String bankName,String bankCode) {
        logString("uploadCert{\n" +
                "base64Cert:" + base64Cert + "\n" +
                "bankName:" + bankName + "\n" +
                "bankCode:" + bankCode + "\n" +
                "}");


        Map map = new HashMap();
        try {
            UpkiAgent.paraEmpty(base64Cert, -1091,"base64Cert");
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankCode != null && !"".equals(bankCode))
                req.setBankID(bankCode);
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);

            // 释放无用的变量
            freeObjects(req, res);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 将服务器中已有的证书删除，证书用certID字段进行标识；certID为空时返回参数错误
     *
     * @param certID 证书ID（必填）
     * @return UpkiResult 删除结果
     * 1.  错误       {bool_result:FALSE, return_code:<0, return_content:"错误描述"}
     * 2.  正确       {bool_result:TRUE,  return_code:(int)0}
     */
    public UpkiResult deleteCert(String certID) {
        logString("deleteCert{\n" +
                "certID:" + certID + "\n" +
                "}");


        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil
                    .createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // An empty certID is thrown as -1026 so it leaves through the catch like every other
            // failure.
            if (certID == null || "".equals(certID)) {
                throw new NetSignAgentException(-1026, "PARAMETER IS NULL");
            } else
                req.setSignCertDN(certID);

            // 发送消息并等待回应
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            // 释放无用的变量
            freeObjects(req, res);

            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));

            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }
    }

    /**
     * 将服务器中已有的证书删除，证书信息取自签名数据中的签名证书
     *
     * @param pOrgData 原文（必填）
     * @param pSignData 签名数据（必填）
     * @return UpkiResult 删除结果
     * 1.  错误       {bool_result:FALSE, return_code:<0, return_content:"错误描述"}
     * 2.  正确       {bool_result:TRUE,  return_code:(int)0}
     */
    public UpkiResult deleteCert(byte[] pOrgData, String pSignData) {
        logString("deleteCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "}");


        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil
                    .createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // When either argument is given, the certificate comes from verifying the detached
            // signature and its DN is used; with both null, dn stays null and the request carries
            // no DN.
            if (pSignData != null || pOrgData != null) {
                UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
                X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
                map.put("sign_subject", cert.getSubjectDN().getName());
            }
            req.setSignCertDN(dn);
            // 发送消息并等待回应
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            // 释放无用的变量
            freeObjects(req, res);

            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));

            return new UpkiResult(map);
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
    }

    /**
     * 分离签名验证后删除证书接口 - 除验证签名外，还需要验证签名证书与服务器中bankCode对应的证书一致
     *
     * @param pOrgData 原文（必填）
     * @param pSignData pSignData(base64)（必填）
     * @param bankCode 待删除证书的证书ID
     * @return UpkiResult 删除结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult detachedVerifyAndDeleteCert(byte[] pOrgData, String pSignData, String bankCode) {
        // Empty data fails with -1027 before anything is logged.
        if (pOrgData == null || pOrgData.length == 0) {
            return createUpkiResultByError(-1027, "input parameter is null");
        } else {
            logString("detachedVerifyAndDeleteCert{\n" +
                    "pOrgData: " + pOrgData + "\n" +
                    "pSignData: " + pSignData + "\n" +
                    "bankCode: " + bankCode + "\n" +
                    "}");



            try {
                // The private detachedVerify(byte[], byte[], boolean) reports errors as results,
                // so a non-zero code or an error text is passed straight back.
                UpkiResult upkiResult = detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData),true);
                if(upkiResult.getReturnCode() != 0 || upkiResult.getErrorMsg() != null){
                     return upkiResult;
                }
                String deviceId = upkiResult.getStringResult("device_id");
                X509Certificate certificate = (X509Certificate) upkiResult
                        .getResults().get("sign_cert");
                String dn = certificate.getSubjectDN().toString();
                BigInteger serialNumber = certificate.getSerialNumber();

                // The certificate stored under bankCode is fetched; any non-zero code from that
                // lookup is returned as it is.
                UpkiResult certInfo = getCertInfo(bankCode);
                if(certInfo.getReturnCode() != 0 ){
                     return certInfo;
                }

                X509Certificate downCert = certInfo.getSignCert();
                String downloadCertDn = downCert.getSubjectDN().toString();
                BigInteger downloadSerialNumber = downCert.getSerialNumber();

                Map map = new HashMap();
                // Signer and stored certificate must agree on both the subject DN text and the
                // serial number; otherwise -100100 is returned and no delete request is sent.
                if (dn.equals(downloadCertDn) && serialNumber.equals(downloadSerialNumber)) {
                    // The delete request sets the TSA flag, bankCode as DN, the signer DN as bank
                    // name and the decimal serial as cert type; its reply is only checked for
                    // errors.
                    NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
                    req.setUsedTSA(true);
                    req.setSignCertDN(bankCode);
                    req.setBankName(dn);
                    req.setSignCertType(serialNumber.toString());

                    sendMsgAndCheck(req);
                    map.put("bool_result", Boolean.TRUE);
                    map.put("return_code", new Integer(0));
                    map.put("sign_subject", dn);
                    if (deviceId != null) {
                        map.put("device_id", deviceId);
                    }
                    return new UpkiResult(map);
                }
                map.put("bool_result", Boolean.FALSE);
                map.put("return_code", new Integer(-100100));
                map.put("return_content", "the detachedSignData contains cert information doesn't match the bankCode corresponding cert");
                if (deviceId != null) {
                    map.put("device_id", deviceId);
                }
                return new UpkiResult(map);

            } catch (NetSignAgentException e) {
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (ServerProcessException e) {
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
            }
        }
    }

    /**
     * 心跳接口
     *
     * @return UpkiResult 心跳测试结果
     * 1.失败 {bool_result:FALSE, return_code:(Integer)<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     * 2.成功 {bool_result:TRUE, return_code:(Integer)0, device_id:"本机终端的唯一标识"}
     */
    public UpkiResult heartBeat() {
        logString("heartBeat{}");

        try {

            // HeartbeatProcessor carries no payload; success only means the server answered with a
            // non-negative result.
            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            NSMessage res = sendMsgAndCheck(req);

            Map map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            getDeviceIdFromRes(res, map);

            freeObjects(req, res);


           return new UpkiResult(map);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

    }

    /**
     * Error results always hold bool_result false, the code and return_content; the three-argument
     * form adds device_id, which may be null.
     */
    private UpkiResult createUpkiResultByError(int code, String errMsg) {
        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsg);
        return new UpkiResult(map);
    }

    private UpkiResult createUpkiResultByError(int code, String errMsg, String deviceId) {
        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsg);
        map.put("device_id", deviceId);
        return new UpkiResult(map);
    }





    /**
     * Writes a framed block to standard output with a timestamp from the shared static Date and
     * formatter.
     */
    private void logString(String msg) {
        if (!isDebug)
            return;
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    /**
     * Same banner as logString, followed by the full stack trace on standard output.
     */
    private void logException(Throwable e) {
        if (!isDebug)
            return;
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        System.out.println("---------------NetSign(" + time + ")----------------");
        System.out.println("An Exception catched:" + e.toString());
        System.out.println("Full stacktrace as below:");
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * A new formatter per call; e.g. a time of 14:05:09 ends the 14-digit result with "140509"
     * after the 8-digit date.
     */
    private String formatDate(Date date) {
        DateFormat defaultFormatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }

    /**
     * This method decrypt the encryptToCert message result.
     *
     * @param res The response message.
     * @return The result built from the response.
     * @throws NetSignAgentException Any exception.
     */
    public static UpkiResult decryptEnvelopeResult(NSMessageOpt res)
            throws NetSignAgentException {
        // Static, so it can read any decrypt reply: plain_text passes checkAndDecrypt with the
        // reply's communicate mode, enc_* describe the decryption certificate, and sign_* appear
        // only when a signer subject is present.
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());
        plainText = checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        map.put("enc_subject", res.getEncSubject());
        map.put("enc_ser_number", res.getEncSerNumber());
        map.put("enc_issuer", res.getEncIssuerSubject());
        map.put("enc_start_time", res.getEncStartTime());
        map.put("enc_end_time", res.getEncEndtime());
        if (res.getSignSubject() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }

    public static UpkiResult envelopeResult(
            NSMessage res) throws NetSignAgentException {
        // enc_text is the Base64 of the reply's crypto text; shared by all envelope-making
        // methods.
        Map map = new HashMap();

        byte[] cryptoText = checkAndUnzip(res.getCryptoText(),
                res.isZipMode());
        map
                .put("enc_text", NetSignAgentUtil.encode(cryptoText));

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }

    /**
     * This method analyze the detachedVerify message result.
     *
     * @param res The response message.
     * @return The result built from the response.
     * @throws NetSignAgentException Any exception.
     */

    private static UpkiResult detachedVerifyResult(NSMessageOpt res)
            throws NetSignAgentException {
        // Verification details for detached replies; the TSA time goes under "TSA_Gen_Time" here
        // but under "tsa_gen_time" in attachedVerifyResult and rawVerifyResult, so readers must
        // use the matching key.
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());

        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());
        if (res.getUsedTSA()) {
            map.put("TSA_Gen_Time", res.getTSAGenerateTime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);
        return new UpkiResult(map);

    }

    /**
     * Same layout as detachedVerifyResult apart from the lower-case TSA key.
     */
    private static UpkiResult attachedVerifyResult(NSMessageOpt res)
            throws NetSignAgentException {
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());

        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());
        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);
        return new UpkiResult(map);

    }

    /**
     * No plaintext in RAW replies; the sign_* fields need a certificate in the reply, and the
     * certificate object itself also needs transCert.
     */
    private static UpkiResult rawVerifyResult(NSMessageOpt res) {
        Map map = new HashMap();

        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }
        if (res.getCert() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        getDeviceIdFromRes(res, map);

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * Tries the decoded bytes as an RSA public key first and falls back to an SM2 key when that
     * throws; null when both attempts fail.
     */
    private PublicKey getPublicKey(String pubkeyBase64) throws NetSignAgentException {
        byte[] pubKey = NetSignAgentUtil.decode(pubkeyBase64);
        boolean isRSA = true;
        try {
            RSAKeyParameters kp = (RSAKeyParameters) PublicKeyFactory.createKey(pubKey);
            RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(pks);
            return publicKey;
        } catch (Exception e) {
            isRSA = false;
        }
        // not an RSA key, fall back to SM2
        try {
            if (isRSA) {
                return null;
            } else {
                SM2PublicKey publicKey = new SM2PublicKey(pubKey);
                return publicKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * sign_text is the Base64 of the reply's crypto text after checkAndDecrypt with the
     * communicate mode; tsa_text is added only when the reply reports TSA use.
     */
    private static UpkiResult signatureResult(
            NSMessage res) throws NetSignAgentException {
        Map map = new HashMap();

        byte[] signText = NetSignAgentUtil.checkAndDecrypt(res
                .getCryptoText(), res.getCommunicateMode());
        signText = checkAndUnzip(signText, res.isZipMode());

        map
                .put("sign_text", NetSignAgentUtil.encode(signText));
        if (res.getUsedTSA()) {
            map.put("tsa_text", res.getTSAText());

        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }



    private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }


    public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException {
        return bytes;
    }


    /**
     * Single send point for the methods of this class: pooled long connections when the pool flag
     * is set, otherwise short ones. Transport failures other than NetSignAgentException become
     * -1006 with the exception text, and checkResult then turns a negative server result into
     * ServerProcessException.
     */
    private NSMessageOpt sendMsgAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null;
        try {
            if (isUseConnectionPool)
                resp = cm.sendMessageUsingLongConnection(req);
            else
                resp = cm.sendMessageUsingShortConnection(req);
        } catch (Exception e) {
            logException(e);
            if (e instanceof NetSignAgentException)
                throw (NetSignAgentException) e;
            else {
                NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
                throw nsae;
            }
        }
        checkResult(resp);
        return resp;
    }


	/**
	 * A negative result becomes a ServerProcessException with the server's message; for
	 * NSMessageOpt replies with a device id, that id is the extra message the catch blocks pass on
	 * to createUpkiResultByError.
	 */
	private void checkResult(AbstractMessage res)
			throws ServerProcessException {
		if (res.getResult() < 0) {
			ServerProcessException exception = null;
			if (res instanceof NSMessageOpt) {
				NSMessageOpt respMessage = (NSMessageOpt) res;
				if (respMessage.getDeviceId() != null) {
					exception = new ServerProcessException(res.getResult(), res
							.getErrMsg(), respMessage.getDeviceId());
				} else {
					exception = new ServerProcessException(res.getResult(), res
							.getErrMsg());
				}
			} else {
				exception = new ServerProcessException(res.getResult(), res
						.getErrMsg());
			}
			throw exception;
		}
	}

	/**
	 * computeStreamDigest() Digest the plainText from the InputStream. @return
	 * byte[] The digest value. @param resp NSMessageOpt @param plainText
	 * InputStream @exception NetSignAgentException
	 */
	private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText)
			throws NetSignAgentException {
		// Digests the response's hash value, an empty array when absent, together with the stream,
		// using the response's algorithm name; read errors become -1023 with the cause text.
		String digestAlg = resp.getDigestAlg();
		byte[] digestValue = null;

		byte[] hashValue = resp.getHashValue();
		if (hashValue == null) {
			hashValue = new byte[0];
		}

		try {
			if (digestAlg.equals("SM3")) {
				digestValue = OSCCAMessageDigest.SM3Digest(hashValue,
						plainText);
			} else {
				digestValue = OSCCAMessageDigest.SHADigest(hashValue,
						plainText, digestAlg);
			}
		} catch (IOException e) {
			logException(e);
			throw new NetSignAgentException(-1023, "Read plaintext failed:"
					+ e.toString());
		} catch (Exception e) {
			logException(e);
			throw new NetSignAgentException(-1023, "Digest failed:"
					+ e.toString());
		}

		return digestValue;
	}

	/**
	 * True for an empty string, since the loop never runs; openSignServer only passes
	 * Integer.toString output, which is never empty.
	 */
	private boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * attachedSign() Sign the input data, return the Signature. @return
	 * UpkiResult @param pOrgData The data to sign. @param sCertDN Sign cert's
	 * DN. @param sDigestAlg Sign cert's digest algrithm @param useTSA Signature
	 * contains TSA token @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult attachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg, boolean useTSA) throws NetSignAgentException,
			ServerProcessException {
		logString("attachedSign{\npOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\nuseTSA:"
				+ useTSA + "\n}");
		// Same checks and preparation as the public attachedSign plus the TSA flag; failures are
		// thrown instead of returned.
		if (pOrgData == null || pOrgData.length == 0) {
			return createUpkiResultByError(-1027, "input parameter is null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		req.setPlainText(pOrgData);
		req.setUsedTSA(useTSA);

		if (sCertDN != null && !"".equals(sCertDN)) {
			req.setSignCertDN(sCertDN);
		}
		if (sDigestAlg != null && !"".equals(sDigestAlg)) {
			req.setDigestAlg(sDigestAlg);
		}
		NSMessage res = sendMsgAndCheck(req);
		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * attachedVerify() Verify the signed data, if Success,return the result and
	 * signer's cert Else return error code and message. @return UpkiResult @param
	 * pSignData The input signed data. @param tsaText tsa data @param bRetCert
	 * If return signer's cert @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult attachedVerify(String pSignData, String tsaText,
			int bRetCert) throws NetSignAgentException,
			ServerProcessException {
		logString("attachedVerify{\npSignData:" + pSignData + "\ntsaText:"
				+ tsaText + "\nbRetCert:" + bRetCert + "\n}");

		NSMessage req = NetSignAgentUtil
				.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		// Optional TSA text is attached through checkAndSetTSA; bRetCert 1 asks for the signer
		// certificate and any other value does not.
		if (tsaText != null && !"".equals(tsaText)) {
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		}
		req.setCryptoText(signedBytes);
		boolean transCert = false;
		if (bRetCert == 1) {
			transCert = true;
		}
		req.setTransCert(transCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		UpkiResult result = attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * detachedSign() Sign the input data, return Signature won't include orgData.
	 * @return UpkiResult @param pOrgData The data to sign. @param sCertDN Sign
	 * cert's DN. @param sDigestAlg Sign cert's digest algrithm @param useTSA
	 * Signature contains TSA token @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult detachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg, boolean useTSA) throws NetSignAgentException,
			ServerProcessException {
		logString("detachedSign{\npOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\nuseTSA:"
				+ useTSA + "}");
		if (pOrgData == null || pOrgData.length == 0) {
			return createUpkiResultByError(-1027, "input parameter is null");
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedSignProcessor");

		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		// Like the public detachedSign with an explicit TSA flag; exceptions propagate to the
		// caller.
		req.setUsedTSA(useTSA);
		req.setPlainText(pOrgData);

		if (sCertDN != null && !"".equals(sCertDN)) {
			req.setSignCertDN(sCertDN);
		}
		if (sDigestAlg != null && !"".equals(sDigestAlg)) {
			req.setDigestAlg(sDigestAlg);
		}

		NSMessage res = sendMsgAndCheck(req);

		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * detachedVerify() Verify the signed data, if Success,return the result and
	 * signer's cert Else return error code and message. @return UpkiResult @param
	 * pOrgData The original data. @param pSignData The input signed data.
	 * @param tsaText tsa data @param bRetCert If return signer's cert
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult detachedVerify(byte[] pOrgData, String pSignData,
			String tsaText, int bRetCert) throws NetSignAgentException,
			ServerProcessException {
		// Throws instead of returning error results, which uploadCert and deleteCert rely on so
		// that a failed verification never reaches their upload or delete request.
		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyProcessor");
		// pSignData is Base64 and is decoded before the plaintext steps.
		byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		req.setCryptoText(signedBytes);
		req.setPlainText(pOrgData);

		if (tsaText != null && !"".equals(tsaText)) {
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		}
		boolean transCert = false;
		if (bRetCert == 1) {
			transCert = true;
		}
		req.setTransCert(transCert);
		NSMessageOpt res = sendMsgAndCheck(req);

		UpkiResult result = detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	private UpkiResult detachedVerifyHash(String digestData, String pSignData,
			int bRetCert) throws NetSignAgentException, ServerProcessException {
		logString("detachedVerifyHash{\ndigestData:" + digestData
				+ "\npSignData:" + pSignData + "\nbRetCert:"
				+ bRetCert + "\n}");
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;

		try {
			cryptoBytes = NetSignAgentUtil.decode(pSignData);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
					"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = NetSignAgentUtil.digestOIDName
					.get(digestAlgOID);
			// The signer certificate is kept from the local parse.
			cert = p7.getSignCert();
		} catch (Exception e) {
			logException(e);
			throw new NetSignAgentException(-1026, "Decode signedtext failed:"
					+ e.toString());
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(NetSignAgentUtil.decode(digestData));
		req.setCryptoText(NetSignAgentUtil.decode(pSignData));
		req.setDigestAlg(digestAlg);
		req.setTransCert(false);

		NSMessageOpt res = sendMsgAndCheck(req);

		// With bRetCert 1 the certificate from the local PKCS#7 parse is placed on the reply, so
		// the server was not asked for it (transCert false above).
		if (bRetCert == 1) {
			res.setTransCert(true);
			res.setCert(cert);
		}
		UpkiResult result = detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public UpkiResult rawVerify(byte[] pOrgData, String sCertDN, String sDigestAlg,
			String pSignData, X509Certificate cert, String sBase64Cert) {
		logString("rawVerify{\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsDigestAlg:" + sDigestAlg + "\npSignData:"
				+ pSignData + "\ncert:" + cert + "\nsPublicKey :"
				+ sBase64Cert + "\n}");
		try {
			paraEmpty(pOrgData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");

			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyProcessor");
			// Uses Base64.decode directly rather than NetSignAgentUtil.decode; the plaintext is
			// sent without preparation.
			req.setCryptoText(Base64.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}

			req.setPlainText(pOrgData);
			// A certificate object and a Base64 certificate may both be given: the object fills
			// the cert field and the Base64 one contributes only its public key. A conversion
			// failure of the object gives -1050.
			if (cert != null) {
				try {
					req.setCert(NetSignAgentUtil.transcertificate(cert));
				} catch (NetSignAgentException e) {
					return createUpkiResultByError(
							-1050, "invalid x509 cert");
				}
			}
			if (sBase64Cert != null && !"".equals(sBase64Cert)) {
				try {
					String base64Cert = this.getBase64Cert(sBase64Cert);
					X509Certificate certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					// A null parse result is thrown as -1026 and then, like any other failure
					// here, returned as "invalid cert data".
					if (certificate == null) {
						throw new NetSignAgentException(
								-1026,
								"Parsing certificate failure from sPublickey");
					}
					PublicKey publicKey = certificate.getPublicKey();
					req.setPublicKey(NetSignAgentUtil
							.transpublickey(publicKey));
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(
							-1026,
							"invalid cert data");
				}
			}
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			NSMessageOpt res = sendMsgAndCheck(req);

			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e
					.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e
					.getMessage());
		}
	}

	/**
	 * Null or empty gives null. Otherwise the first BEGIN and END certificate markers are removed
	 * and the rest trimmed, e.g. "-----BEGIN CERTIFICATE-----<body>-----END CERTIFICATE-----"
	 * becomes "<body>"; text without the BEGIN marker is only trimmed, and inner line breaks stay.
	 */
	private String getBase64Cert(String content) {
		if (content == null || "".equals(content))
			return null;
		if (content.indexOf("-----BEGIN CERTIFICATE-----") > -1) {
			content = content.replaceFirst("-----BEGIN CERTIFICATE-----", "");
			content = content.replaceFirst("-----END CERTIFICATE-----", "");
		}
		return content.trim();
	}

	/**
	 * CUPCQPEncryptAndSign() Encrypt and Sign the input Json data, return
	 * the resulting Json. @return UpkiResult @param jsonMessage The input json
	 * data. @param encryptCertID Encrypt cert's ID. @param signCertID Sign
	 * cert's ID, "NoSign" to skip signing.
	 */
	public UpkiResult CUPCQPEncryptAndSign(String jsonMessage,
			String encryptCertID, String signCertID) {
		logString("CUPCQPEncryptAndSign{\njsonMessage:" + jsonMessage
				+ "\nencryptCertID:" + encryptCertID + "\nsignCertID:"
				+ signCertID + "\n}");

		try {
			// A message DataUtils.isEmpty reports as empty fails with -1026; an unparsable message
			// gives -1060 and a null parse result -1062.
			if (DataUtils.isEmpty(jsonMessage)) {
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			JsonParser jsonParser = new JsonParser("utf-8");
			JsonObject jsonObject;
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}

			if (jsonObject == null) {
				return createUpkiResultByError(-1062,"attached2Detached json result null");
			}
			// The six sensitive fields are read before signing, so the later steps always see
			// their plaintext values.
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certId = PBCAgent2GUtil
					.getValueByKey(jsonObject, "certifId");
			String accType = PBCAgent2GUtil
					.getValueByKey(jsonObject, "accType");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject,
					"certType");

			boolean encrypt = false;
			// Encryption is chosen only when cardNo, mobile, realNm and certifId are all present;
			// a missing accType or certType then defaults to "01" and is written back, so the
			// signature covers the defaults.
			if (PBCAgent2GUtil.notEmpty(cardNo)
					&& PBCAgent2GUtil.notEmpty(mobile)
					&& PBCAgent2GUtil.notEmpty(realNm)
					&& PBCAgent2GUtil.notEmpty(certId)) {
				if (!PBCAgent2GUtil.notEmpty(accType)) {
					accType = "01";
					PBCAgent2GUtil
							.putStringToJson(jsonObject, "accType", accType);
				}
				if (!PBCAgent2GUtil.notEmpty(certType)) {
					certType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "certType",
							certType);
				}
				encrypt = true;
			}
			String deviceId = null;
			// Signing needs appId, indUsrId, nonceStr, timestamp and chnl; each missing one fails
			// with -1061.
			if (!"NoSign".equals(signCertID)) {// 设置成NoSign则不进行签名
				String appId = PBCAgent2GUtil.getValueByKey(jsonObject,
						"appId");
				if (appId == null || "".equals(appId)) {
					return createUpkiResultByError(-1061, "appId is null or empty");
				}
				String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject,
						"indUsrId");

				if (indUsrId == null || "".equals(indUsrId)) {
					return createUpkiResultByError(-1061, "indUsrId is null or empty");
				}

				String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject,
						"nonceStr");

				if (nonceStr == null || "".equals(nonceStr)) {
					return createUpkiResultByError(-1061, "nonceStr is null or empty");
				}

				String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject,
						"timestamp");

				if (timestamp == null || "".equals(timestamp)) {
					return createUpkiResultByError(-1061, "timestamp is null or empty");
				}

				String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject,
						"chnl");
				if (chn1 == null || "".equals(chn1)) {
					return createUpkiResultByError(-1061, "chnl is null or empty");
				}

				String signature = null;
				try {
					// getCUPCQSignString builds the text to sign from the JSON; it is signed as
					// UTF-8 with SHA256 through rawSign, and the Base64 result becomes the
					// signature field. Signing comes before encryption, so the signature covers
					// the plaintext values.
					String signString = PBCAgent2GUtil
							.getCUPCQSignString(jsonObject);

					UpkiResult result = rawSign(signString.getBytes("utf-8"),
							signCertID, "SHA256");
					// device_id is captured before the success check so that a failing sign result
					// still passes it back, and a later step may overwrite it.
					deviceId = result.getStringResult("device_id");
					if (!result.getBoolResult()) {
						return result;
					}
					signature = result.getStringResult("sign_text");
					if ("".equals(signature) || signature == null) {
						return createUpkiResultByError(-1100, "signature is null or empty");
					}
					PBCAgent2GUtil.putStringToJson(jsonObject, "signature",
							signature);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1, e.getMessage());
				}
			}
			if (encrypt) {
				// Copying bytes 0-7 again to positions 16-23 gives the 8-byte block layout K1, K2,
				// K1, so the 24-byte DESede key is built from only two distinct halves.
				byte[] keys = new byte[16];
				NSRandom random = new NSRandom();
				random.nextBytes(keys);// 生成16字节随机密钥
				byte[] key = new byte[24];
				System.arraycopy(keys, 0, key, 0, 16);
				System.arraycopy(keys, 0, key, 16, 8);// 扩展为24字节3DES密钥
				// The 24-byte key is encrypted under encryptCertID with PKCS#1 padding; its raw
				// cipher comes back under asymm_encrypt and is stored Base64 as symmetricKey.
				UpkiResult asymmEncryptResult = asymmEncrypt(key,
						"/ECB/PKCS1Padding", encryptCertID);
				deviceId = asymmEncryptResult.getStringResult("device_id");
				byte[] enced = asymmEncryptResult
						.getByteArrayResult("asymm_encrypt");

				if (!asymmEncryptResult.getBoolResult()) {
					return asymmEncryptResult;
				}
				if (enced != null) {
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey",
							Base64.encode(enced));
					// 把敏感数据加密成3des密文放入json
					Map map = new HashMap();
					map.put("cardNo", cardNo);
					map.put("mobile", mobile);
					map.put("realNm", realNm);
					map.put("certifId", certId);
					map.put("accType", accType);
					map.put("certType", certType);

					// Each of the six values is replaced by its DESede/ECB/PKCS5Padding ciphertext
					// from symmEncryptLocal; an empty result aborts with -1015. The signature
					// added earlier is left as is.
					for (Iterator it = (Iterator) map.entrySet().iterator(); it
							.hasNext();) {// 用密钥加密业务数据替换json里面的对应参数
						Map.Entry entry = (Map.Entry) it.next();
						String keyTem = (String) entry.getKey();
						String valueTem = (String) entry.getValue();
						String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem,
								key,  "DESEde",
								   "/ECB/PKCS5Padding");

						if (!PBCAgent2GUtil.notEmpty(Tem)) {
							return createUpkiResultByError(-1015, "encrypt msg error");
						}
						PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
					}

				} else {
					return createUpkiResultByError(-1080, "encrypt dataresult null");
				}
			} else if (PBCAgent2GUtil.notEmpty(cardNo)
					|| PBCAgent2GUtil.notEmpty(mobile)
					|| PBCAgent2GUtil.notEmpty(realNm)
					|| PBCAgent2GUtil.notEmpty(certId)
					|| PBCAgent2GUtil.notEmpty(accType)
					|| PBCAgent2GUtil.notEmpty(certType)) {
				return createUpkiResultByError(-1061, "");
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			// enc_text holds the rewritten JSON text.
			map.put("enc_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			if (deviceId != null)
				map.put("device_id", deviceId);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * asymmEncrypt() Encrypt the plain with certID, return the CriptoText.
	 * @return UpkiResult @param plain Plain Text. @param modAndPadding Algorithm
	 * and Padding @param certID Encrypt cert's DN.
	 */
	public UpkiResult asymmEncrypt(byte[] plain, String modAndPadding,
			String certID) {
		logString("asymmEncrypt {\nplain:" + plain
				+ "\nmodAndPadding:" + modAndPadding + "\ncertID:" + certID
				+ "\n}");

		try {
			// An empty certID fails, but a null one passes and is sent as is.
			if (plain == null || plain.length == 0 || "".equals(certID)
					|| modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}

			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setSymmetricalAlg(modAndPadding);
			req.setPlainText(plain);
			req.setEncCertDN(certID);
			NSMessageOpt res = sendMsgAndCheck(req);
			int code = res.getResult();
			byte[] cryptoText = res.getCryptoText();
			Map map = new HashMap();
			// sendMsgAndCheck has already thrown for negative codes, so this path always sets
			// bool_result true.
			if (code >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			// asymm_encrypt holds raw bytes, not Base64.
			map.put("asymm_encrypt", cryptoText);
			map.put("return_code", new Integer(code));

			getDeviceIdFromRes(res, map);

			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e
					.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e
					.getMessage());
		}
	}



	/**
	 * CUP CQP 解密并验签
	 * @param jsonMessage:报文(Json格式), encryptCertID:用于解密的加密证书链ID,signCertID:用于验签的签名证书链ID
	 * @return 返回UpkiResult对象。成功时包含解密和验签所提取的信息数据;失败则返回错误码,正常情况下请检查异常.
	 */
	public UpkiResult CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPDecryptAndVerify{\njsonMessage:" + jsonMessage + "\nencryptCertID:" + encryptCertID + "  \nsignCertID:" + signCertID + "\n}");
		try {
			// Null or empty input fails with -1026; parsing errors give -1060 and -1062 as in the
			// encrypt method.
			if ("".equals(jsonMessage) || jsonMessage == null) {
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
			if (jsonObject == null) {
				return createUpkiResultByError(-1062, "attached2Detached json result null");
			}
			String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
			String deviceId = null;
			HashMap map;
			// Decryption runs only when symmetricKey is present and then needs encryptCertID; the
			// key is recovered with asymmDecrypt using PKCS#1 padding.
			if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
				if (isEmpty(encryptCertID)) {
					return createUpkiResultByError(-1026, "param encryptCertID is null.");
				}
				UpkiResult asymmDecryptResult = asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
				byte[] key = asymmDecryptResult.getByteArrayResult("plain_text");
				deviceId = asymmDecryptResult.getStringResult("device_id");
				if (!asymmDecryptResult.getBoolResult()) {
					return asymmDecryptResult;
				}
				if (key == null) {
					return createUpkiResultByError(-1110, "decrypt result null");
				}
				String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
				String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
				String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
				String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
				String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
				String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
				// All six fields must be present; each is DESede/ECB/PKCS5Padding-decrypted in
				// place, and an empty result fails with -1016.
				if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType)) {
					map = new HashMap();
					map.put("cardNo", cardNo);
					map.put("mobile", mobile);
					map.put("realNm", realNm);
					map.put("certifId", certifId);
					map.put("certType", certType);
					map.put("accType", accType);
					Iterator it = map.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry entry = (Map.Entry)it.next();
						String keyTem = (String)entry.getKey();
						String valueTem = (String)entry.getValue();
						String decrypted = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESEde", "/ECB/PKCS5Padding");
						if (!PBCAgent2GUtil.notEmpty(decrypted)) {
							return createUpkiResultByError(-1016, "decrypt msg error");
						}
						PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, decrypted);
					}
				} else {
					return createUpkiResultByError(-1061, "attached2Detached json attr absent");
				}
			}
			// A present signature is verified over the decrypted JSON with SHA256 through
			// rawVerify, using signCertID as the DN; without a signature, failure follows only
			// when signCertID is set and is not "NoSign".
			String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
			if (PBCAgent2GUtil.notEmpty(signature)) {
				String signString = null;
				UpkiResult rawVerifyResult = null;
				try {
					signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					rawVerifyResult = rawVerify(signString.getBytes("utf-8"), signCertID, "SHA256", signature, null);
				} catch (UnsupportedEncodingException e) {
					logException(e);
				}
				if (!rawVerifyResult.getBoolResult()) {
					return rawVerifyResult;
				}
			} else if (PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)) {
				return createUpkiResultByError(-1061, "signature empty");
			}
			map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			// plain_text holds the JSON text with the decrypted values.
			map.put("plain_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			if (deviceId != null) {
				map.put("device_id", deviceId);
			}
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	/**
	 * 非对称解密
	 * @param cryptoText: 密文，
	 * @param modAndPadding:用于解密的密钥模式和填充方式,
	 * @param certID:用于解密的密钥对的证书链主题
	 * @return 返回UpkiResult对象。其中:plain_text(原文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID){
		logString("asymmDecrypt {\ncryptoText:"+cryptoText+"\nmodAndPadding:"+modAndPadding+"\ncertID:"+certID+"\n}");
		try {
			// Null or empty cipher, an empty certID or a missing mode fails with -1026.
			if (cryptoText==null || cryptoText.length == 0 || "".equals(certID) ||  modAndPadding==null || "".equals(modAndPadding)){
				return createUpkiResultByError(-1026,"param is null or empty");
			}
				NSMessage req = NetSignAgentUtil
						.createMessage("UnSymmEncryptionProcessor");
				req.setBankID("dec");
				req.setSymmetricalAlg(modAndPadding);
				req.setCryptoText(cryptoText);
				req.setEncCertDN(certID);
				NSMessageOpt res = this.sendMsgAndCheck(req);
				int code = res.getResult();
				byte[] plain = res.getPlainText();
				HashMap map = new HashMap();
				// As in asymmEncrypt, code is non-negative on this path because sendMsgAndCheck
				// throws otherwise.
				if (code >= 0) {
					map.put("bool_result", Boolean.TRUE);
				} else {
					map.put("bool_result", Boolean.FALSE);
				}
				// plain_text holds raw bytes.
				map.put("plain_text", plain);
				map.put("return_code", new Integer(code));
				getDeviceIdFromRes(res, map);
				UpkiResult upkiResult = new UpkiResult(map);
				freeObjects(req, res);
				return upkiResult;


		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		}catch (ServerProcessException e){
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
		}catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	/**
	 * 用户私钥前端签名
	 * @param plain:原文, certID:证书链Dn, digestAlg:摘要算法
	 * @return 返回UpkiResult对象。其中:sign_text(签名值),return_code(返回码，0成功；负数，错误码);
	 */
	public UpkiResult CUPNCPRawSign(byte[] plain, String certID,
								String digestAlg) {
		logString("CUPNCPRawSign {\nplain:" + plain + "\ncertID :" + certID
				+ "\ndigestAlg:" + digestAlg + "\n}");
		if (plain != null && digestAlg != null && !"".equals(digestAlg)) {
			try {

				// The name is upper-cased and mapped: "0" and "SHA-256" become SHA256, "1" becomes
				// SM3. The hash is computed locally, SM3 with the SM3 utility and every other name
				// with SHA256, while the mapped name itself is what the request carries.
				digestAlg = digestAlg.toUpperCase();

				if (digestAlg.equals("0")) {

					digestAlg = "SHA256";

				} else if (digestAlg.equals("1")) {

					digestAlg = "SM3";

				} else if (digestAlg.equals("SHA-256")) {

					digestAlg = "SHA256";
				}

				byte[] digest = null;
				if (digestAlg.equals("SM3")) {
					digest = SM3.SM3Digest(plain);
				} else {
					try {
						cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance(
								"SHA256", "INFOSEC");
						digest = md.digest(plain);
					} catch (Exception e) {
						logException(e);
						return createUpkiResultByError(-100101, "crypto exception error");
					}
				}

				// The local hash, not the data itself, is sent to CUPNCPRawSignProcessor; the
				// signature comes back Base64 under sign_text.
				NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
				req.setPlainText(digest);
				req.setSignCertDN(certID);
				req.setDigestAlg(digestAlg);
				NSMessageOpt res = sendMsgAndCheck(req);
				byte[] signed = res.getCryptoText();
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				map.put("sign_text", NetSignAgentUtil.encode(signed));
				getDeviceIdFromRes(res, map);
				freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户私钥前端验签
	 * @param plain:原文, signature:签名值, certID:证书链Dn, digestAlg:摘要算法
	 * @return 返回UpkiResult对象。其中:return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPRawVerify(byte[] plain, String signature,
								   String certID, String digestAlg) {
		logString("CUPNCPRawVerify {\nplain:" + plain + "\nsignature:"
				+ signature + "\ncertID :" + certID + "\ndigestAlg:"
				+ digestAlg + "\n}");
		// Signature text is required in addition to plain and digestAlg; otherwise -1026.
		if (plain != null && digestAlg != null && !"".equals(digestAlg)
				&& signature != null && !"".equals(signature)) {
			try {
				// Same name mapping and local hashing as CUPNCPRawSign, so both sides hash the
				// same input the same way.
				digestAlg = digestAlg.toUpperCase();

				if (digestAlg.equals("0")) {

					digestAlg = "SHA256";

				} else if (digestAlg.equals("1")) {

					digestAlg = "SM3";

				} else if (digestAlg.equals("SHA-256")) {

					digestAlg = "SHA256";
				}

				byte[] digest = null;
				if (digestAlg.equals("SM3")) {
					digest = SM3.SM3Digest(plain);
				} else {
					try {
						cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance(
								"SHA256", "INFOSEC");
						digest = md.digest(plain);
					} catch (Exception e) {
						logException(e);
						return createUpkiResultByError(-100101, "crypto exception error");
					}
				}

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPRawVerifyProcessor");
				// The signature is Base64-decoded and the local hash sent as plaintext; success is
				// signalled only by the absence of an exception.
				req.setCryptoText(NetSignAgentUtil.decode(signature));
				req.setPlainText(digest);
				req.setSignCertDN(certID);
				req.setDigestAlg(digestAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户公钥前端加密
	 * @param plain:原文, subject:证书链Dn, encAlg:加密算法
	 * @return 返回UpkiResult对象。其中:enc_text(密文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPEncrypt(byte[] plain, String subject,
								 String encAlg) {
		logString("CUPNCPEncrypt {\nplain:" + plain + "\nsubject:" + subject
				+ "\nencAlg:" + encAlg + "\n}");

		if (plain != null && subject != null && !"".equals(subject)
				&& encAlg != null) {
			try {

				// "0" maps to 3DES and "1" to SM4; any value still not one of those two becomes
				// 3DES, e.g. "AES" is sent as 3DES.
				if ("0".equals(encAlg)) {
					encAlg = "3DES";
				}

				if ("1".equals(encAlg)) {
					encAlg = "SM4";
				}

				if (!encAlg.equals("3DES") && !encAlg.equals("SM4"))
					encAlg = "3DES";

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPEncryptProcessor");
				req.setPlainText(plain);
				req.setEncCertDN(subject);
				req.setSymmetricalAlg(encAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				// The reply splits into parts, each Base64-encoded into enc_text.
				byte[][] cryptoText = NetSignAgentUtil
						.splitTextFromTransValue(res.getCryptoText());
				String ret[] = new String[cryptoText.length];
				for (int i = 0; i < ret.length; ++i) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				map.put("enc_text", ret);
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户私钥后台解密
	 * @param cryptoText:密文, subject:证书链Dn, encAlg:加密算法
	 * @return 返回UpkiResult对象。其中:plain_text(原文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPDecrypt(String[] cryptoText, String subject,
								 String encAlg) {
		logString("CUPNCPEncrypt {\ncryptoText:" + cryptoText + "\nsubject:"
				+ subject + "\nencAlg:" + encAlg + "\n}");
		if (cryptoText != null && subject != null && !"".equals(subject)) {
			try {
				// Only "0" and "1" are mapped; other values, unlike in CUPNCPEncrypt, are sent
				// unchanged.
				if ("0".equals(encAlg)) {
					encAlg = "3DES";
				}

				if ("1".equals(encAlg)) {
					encAlg = "SM4";
				}

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPDecryptProcessor");
				req.setEncCertDN(subject);
				// Element 0 goes to the crypto-text field and element 1 to the hash-value field,
				// so at least two elements are needed.
				req.setCryptoText(Base64.decode(cryptoText[0]));
				req.setHashValue(Base64.decode(cryptoText[1]));
				req.setSymmetricalAlg(encAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				map.put("plain_text", res.getPlainText());
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}



	/**
	 * 制造网联加密数字信封
	 * 
	 * @param plainText:原文, encAlg:加密算法, dn:证书链DN,
	 *            iv:初始向量
	 * @return 返回UpkiResult对象。其中:enc_wanglian_envelope(密文),
	 *         return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult makeWangLianEnvelope(byte[][] plainText,
			String encAlg, byte[] iv, String dn) {
		logString("encryptWangLianEnvelope {\nplainText:" + plainText
				+ "\nencAlg:" + encAlg + "\niv:" + iv + "\ndn:" + dn
				+ "\n}");
		String plainLength = "";
		byte allPlain[] = null;
		try {
			if (plainText == null || plainText.length == 0) {
				return createUpkiResultByError(-1026,
						"The plaintext is null");
			}
			// Null parts become empty arrays first, so e.g. {4 bytes, null, 2 bytes} gives a
			// 6-byte buffer and the lengths "4,0,2,".
			for (int i = 0; i < plainText.length; i++) {
				if (plainText[i] == null) {
					plainText[i] = new byte[] {};
				}
			}
			if (plainText.length == 1) {
				allPlain = plainText[0];
				plainLength = plainText[0].length + "";
			} else {
				for (int i = 0; i < plainText.length; i++) {
					if (allPlain == null) {
						allPlain = new byte[plainText[0].length];
						System.arraycopy(plainText[0], 0, allPlain, 0,
								plainText[0].length);
					} else {
						byte tmp[] = allPlain;
						allPlain = new byte[tmp.length
								+ plainText[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(plainText[i], 0, allPlain,
								tmp.length, plainText[i].length);
					}
					plainLength += plainText[i].length + ",";
				}
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeGeneralWLEnvelopeProcessor");
			// Joined data with the length list in the bank-name field, as in
			// encryptWangLianEnvelope; iv travels in the hash-value field.
			req.setPlainText(allPlain);
			req.setBankName(plainLength);
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(encAlg);
			req.setHashValue(iv);
			NSMessage res = this.sendMsgAndCheck(req);
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String ret[] = new String[cryptoText.length];
			for(int i =0; i<ret.length;++i){
				ret[i] = Base64.encode(cryptoText[i]);
			}
			HashMap map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", ret);
			this.getDeviceIdFromRes(res, map);
			this.freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 解析网联加密数字信封
	 *
	 * @param cryptoText:密文（包括密文长度和单条密文）,
	 *            algorithm:对称加密算法, iv:初始向量, dn:证书链DN
	 * @return 返回UpkiResult对象。其中:dec_wanglian_envelope(解密的数组),
	 *         return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText,String algorithm,
			byte[] iv,String dn) {
		logString("decryptWangLianEnvelope {\ncryptoText:" + cryptoText
				+ "\nalgorithm:" + algorithm + "\niv:" + iv + "\ndn:" + dn
				+ "\n}");
		try {
			byte allCrypto[] = null;
			String cryptoLength = "";
			if (cryptoText == null || cryptoText.length < 2) {
				return createUpkiResultByError(-1022,
						"The cryptText is null");
			}
			// Null strings become empty ones before decoding, so missing parts count as zero
			// length.
			for (int i = 0; i < cryptoText.length; i++) {
				if (cryptoText[i] == null) {
					cryptoText[i] = "";
				}
			}
			if (cryptoText.length == 2) {
				allCrypto = Base64.decode(cryptoText[1]);
				cryptoLength = allCrypto.length + "";
			} else {
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = Base64.decode(cryptoText[i]);
					if (allCrypto == null) {
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0,
								cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
								cryptbs.length);
					}
					cryptoLength += cryptbs.length + ",";
				}
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptGeneralWLEnvelopeProcessor");
			// Here iv travels in the key-hash field and the joined parts in the hash-value field.
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength);
			NSMessage res = this.sendMsgAndCheck(req);
			byte plainText[][] = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
			HashMap map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			this.getDeviceIdFromRes(res, map);
			this.freeObjects(req, res);
			return new UpkiResult(map);

		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}


	  public UpkiResult makeSpecialWLEnvelope(byte[] pinCrypto,String keyLabel,String pinModeAndPadding,byte[] pinIv,byte[][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn)
	  {
		logString("makeSpecialWLEnvelope {\npinCrypto:"+pinCrypto+"\nkeyLabel:"+keyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nnoPaddingSecret:"+noPaddingSecret+"\niv:"+iv+"\nencDn:"+encDn+"\n}");
		// At least one of pinCrypto, noPaddingSecret and paddingSecret must be non-empty, and iv
		// is then required.
		if((pinCrypto!=null&&pinCrypto.length!=0)||(noPaddingSecret!=null&&noPaddingSecret.length!=0)||(paddingSecret!=null&&paddingSecret.length!=0)){//pincrypo 和 noPaddingSecret paddingSecret需要有一个不为null
		  if(iv==null||iv.length==0) {
			  return createUpkiResultByError(-1022,"The iv is null");
		  }else {
			 
		     boolean pinIvIsEmpty=true;
		     // Mode strings are joined with '&', PIN side first, e.g.
		     // "/ECB/NoPadding&/CBC/PKCS5Padding"; without PIN data the PIN side is empty, e.g.
		     // "&/CBC/PKCS5Padding".
		     String allModeAndPadding="&"+modeAndPadding;
		     if(pinCrypto!=null&&pinCrypto.length>0) {
		    	 if("".equals(keyLabel)||keyLabel==null) {
		    		return createUpkiResultByError(-1022,"The keyLabel is null");
		    	 }
		    	 if ("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    	        //默认pin算法模式填充为/ECB/NoPadding
		    		    pinModeAndPadding="/ECB/NoPadding";
		    	 }
		    	 // A PIN mode without "ECB" needs pinIv, and only then is pinIv put into the IV
		    	 // string.
		    	 if(pinModeAndPadding.indexOf("ECB")==-1) {
		    		  if(pinIv==null||pinIv.length==0) {
		    			  return createUpkiResultByError(-1022,"pinModeAndPadding is not ECB ,The pinIv is null");
		    		  }
		    		  pinIvIsEmpty=false;
		    	 }
		    	 allModeAndPadding=pinModeAndPadding+"&"+modeAndPadding;
		     }else {
		    	 if("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    		 allModeAndPadding="&"+modeAndPadding;
		    	 }
		     }
		     byte[] noPaddingSec=null;
		     byte[] paddingSec=null;
		     if(paddingSecret!=null&&paddingSecret.length>0 ){
		    	 // A single empty element counts as no padded data; otherwise modeAndPadding is
		    	 // required before the parts are joined.
		    	 if(paddingSecret.length==1&&paddingSecret[0].length==0){
				 
		    	 }else{
		    		 if("".equals(modeAndPadding)||modeAndPadding==null) {
		    			 return createUpkiResultByError(-1022,"paddingSecret is not null ,The paddingSecret is null");
		    		 }
		    		 paddingSec=NetSignAgentUtil.catText4TransValue(paddingSecret);
		    	 }
		     }
		     // encDn is required in every case.
		     if(encDn==null||"".equals(encDn)) {
	    		return createUpkiResultByError(-1022,"paddingSecret is not null ,The encDn is null");
	    	 }	    
	    	 if(noPaddingSecret!=null&&noPaddingSecret.length>0 ){
		    	 if(noPaddingSecret.length==1&&noPaddingSecret[0].length==0){		 
		    	 }else{
		    		 noPaddingSec=NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		    	 }
		     }
		     byte[] IV=null;
		     /**
			    * 判断传入的pinIv
			    */
			   if(!pinIvIsEmpty) {
				   // IV is text, not raw bytes: the hex form of pinIv, '&', then the hex form of
				   // iv; without a PIN vector it starts with '&'.
				   IV=(Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
			   }else {
				   IV=("&"+Utils.toHexString(iv)).getBytes();
			   }
			   String result[][]=new String[4][];
		     try {
		    	    NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
			  	    req.setCryptoText(pinCrypto);/**
			  	                                    待加密的PIN密文
			  	                                  */
			  	    req.setDigestAlg(keyLabel);/**
			  	                                      对称密钥标签
			  	                                   */
			  	    req.setBankName(allModeAndPadding);/**
			  	                                       pin密文算法
			  	                                   */
			  	    req.setKeyHash(IV);/**
			  	                                   iv
			  	                                   */
			  	    req.setPlainText(noPaddingSec);/**
			  	                                      无填充数据明文
			  	                                   */
			  	    req.setHashValue(paddingSec);/**
			  	                                   有填充数据明文
			  	                                  */
			  	    req.setEncCertDN(encDn);/**
			  	                                   协商证书标签
			  	                                 */
			  	    NSMessage res=sendMsgAndCheck(req); 
			  	    // The reply carries GBK JSON in its digest-algorithm field: encKey and encPin
			  	    // fill rows 0 and 1 as single strings, noPaddingData and paddingData fill rows
			  	    // 2 and 3 as arrays.
			  	    String crypto=res.getDigestAlg();
			  	    JsonParser jsonParser=new JsonParser("GBK");
			  	    JsonObject jsonObject=jsonParser.parse(crypto.toCharArray());

				    result[0]=new String[1] ;
			  	    result[0][0]=(String)jsonObject.getValue("encKey").getValue();
			  	    result[1]=new String[1] ;
			  	    result[1][0]=(String)jsonObject.getValue("encPin").getValue();
			  	  JsonValueArray noPaddingList=(JsonValueArray)jsonObject.getValue("noPaddingData");
			  	    result[2]=new String[noPaddingList.size()] ;
			  	    for(int i=0;i<noPaddingList.size();i++){
			  	      result[2][i]=(String)noPaddingList.get(i).getValue();
				  	}
			  	    JsonValueArray paddingList=(JsonValueArray)jsonObject.getValue("paddingData");
			  	    result[3]=new String[paddingList.size()] ;
			  	    for(int i=0;i<paddingList.size();i++){
			  	      result[3][i]=(String)paddingList.get(i).getValue();
				  	}
			  	    Map map=new HashMap();
					map.put("bool_result",Boolean.TRUE);
					map.put("return_code",new Integer(0));
					map.put("enc_wanglian_envelope",result);
					getDeviceIdFromRes(res, map);
					freeObjects(req, res);
					return new UpkiResult(map);
			} catch (NetSignAgentException e){
				logException(e);
				return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			} catch (ServerProcessException e) {
			  logException(e);
			  return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
						e.getExtMsg());
			}  catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		     
		
		  }
	  }else {
		  return createUpkiResultByError(-1022,"The pinCrypto and  noPaddingSecret and paddingSecret are null");
	  }
	  }
	  
	  public UpkiResult decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		    logString("decryptSpecialWLEnvelope {\ncrypto:"+crypto+"\nencPinKeyLabel:"+encPinKeyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nmodeAndPadding:"+modeAndPadding+"\niv:"+iv+"\ndecDn:"+decDn+"\n}");
		    // crypto uses the row layout of makeSpecialWLEnvelope's result, and row 0 must hold a
		    // non-empty first string.
		    if((crypto!=null)&&crypto[0][0].length()!=0) {
		    
		      boolean pinIvIsEmpty=true;
		      String allModeAndPadding="&"+modeAndPadding;
		      // Same PIN rules as makeSpecialWLEnvelope: label required, default "/ECB/NoPadding",
		      // and pinIv needed for non-ECB modes.
		      if(crypto[1]!=null&&crypto[1].length>0) {
		    	 if("".equals(encPinKeyLabel)||encPinKeyLabel==null) {
		    		 return createUpkiResultByError(-1027,"The pinCrypeo is not null. Param encPinKeyLabel   are not null");
		    	 }
		    	 if ("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    	        //默认pin算法模式填充为/ECB/NoPadding
		    		    pinModeAndPadding="/ECB/NoPadding";
		    	 }
		    	 if(pinModeAndPadding.indexOf("ECB")==-1) {
		    		  if(pinIv==null||pinIv.length==0) {
		    			  return createUpkiResultByError(-1027,"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
		    		  }
		    		  pinIvIsEmpty=false;
		    	 }
		    	 allModeAndPadding=pinModeAndPadding+"&"+modeAndPadding;
		      }else {
		    	 if("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    		 allModeAndPadding="&"+modeAndPadding;
		    	 }
		      }
		      // modeAndPadding and iv are required only when both rows 2 and 3 have entries.
		      if(crypto[3]!=null&&crypto[3].length>0&&crypto[2]!=null&&crypto[2].length>0) {	    	
		    	     if(modeAndPadding==null||"".equals(modeAndPadding)||iv==null||iv.length==0) {
		    	    	 return createUpkiResultByError(-1027, "The paddeingSec is not null,The modeAndPadding iv  are not null");
		    	     }		    	  
		      }
		      if(decDn==null||"".equals(decDn)) {
		    	  return createUpkiResultByError(-1027, "The decDn is not null");
		      }
		      byte[][] result = null;
		      // Row 0 goes to the crypto-text field; row 1, if its first string is non-empty, goes
		      // to the encrypted-key field.
		      byte[] encedKey=Base64.decode(crypto[0][0]);
		      byte[] pinCrypto=null;
		      if(crypto[1]!=null&&crypto[1].length>0&&crypto[1][0]!=null&&crypto[1][0].length()!=0) {
				   pinCrypto=Base64.decode(crypto[1][0]);
			  }
		      byte[] noPaddingSecret=null;
		      byte[] paddingSecret=null;
		      // Rows 2 and 3 are read without null checks, so they must be arrays, possibly empty;
		      // their decoded parts are joined with catText4TransValue.
		      if(crypto[2].length>0) {		    	 
	              byte[][] noPaddingSec=new byte[crypto[2].length][];
	              for(int i=0;i<crypto[2].length;i++) {
	            	  noPaddingSec[i]=Base64.decode(crypto[2][i]);
	              }
	            
	              noPaddingSecret=NetSignAgentUtil.catText4TransValue(noPaddingSec);
		      }
		      if(crypto[3].length>0) {
		    	  byte[][] paddingSec=new byte[crypto[3].length][];
	              for(int i=0;i<crypto[3].length;i++) {
	            	  paddingSec[i]=Base64.decode(crypto[3][i]);
	              }
	            
	              paddingSecret=NetSignAgentUtil.catText4TransValue(paddingSec);
		      }
		     
		      byte[] IV = null;
		      if(!pinIvIsEmpty) {
				   IV=(Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
			  }else {
				   IV=("&"+Utils.toHexString(iv)).getBytes();
			  }
		      try {
			    	    NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
				  	    req.setCryptoText(encedKey);
				  	    req.setEncKey(pinCrypto);/**
                                                     待解密的PIN密文
                                                  */
				  	    req.setPlainText(noPaddingSecret);/**
				  	                                      无填充数据密文
				  	                                   */
				  	    req.setHashValue(paddingSecret);/**
				  	                                   有填充数据密文
				  	                                  */
	 			  	    req.setDigestAlg(encPinKeyLabel);/**
                                                         pin对称密钥标签
                                                      */
		 			  	req.setBankName(allModeAndPadding);/**
                                                       pin密文算法
                                                   */
		 			  	req.setKeyHash(IV);/**
                                                   iv
                                                   */
				  	    req.setEncCertDN(decDn);/**
				  	                                   协商证书标签
				  	                                 */
				  	    NSMessage res = sendMsgAndCheck(req);
					    byte[] cryptoText=res.getCryptoText();
				  	    // The reply's crypto text splits into byte arrays under
				  	    // dec_wanglian_envelope.
				  	    result=NetSignAgentUtil.splitTextFromTransValue(cryptoText);
				  	    Map map=new HashMap();
						map.put("bool_result",Boolean.TRUE);
						map.put("return_code",new Integer(0));
						map.put("dec_wanglian_envelope",result);
						getDeviceIdFromRes(res, map);
						freeObjects(req, res);
						return new UpkiResult(map);
			    } catch (NetSignAgentException e){
			    	logException(e);
			    	return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			    } catch (ServerProcessException e) {
			    	logException(e);
			    	return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
			    			e.getExtMsg());
			    }  catch (Exception e) {
			    	logException(e);
			    	return createUpkiResultByError(-1, e.getMessage());
			    }
		      
		      
		      
		    }else {
		    	return  createUpkiResultByError(-1022,"The crypto is null");
		    }
	  }
	  
	  public UpkiResult makeCUPFacePayWLEnvelope(byte[][] pinCrypto,String keyLabel,String pinModeAndPadding,byte[] pinIv,byte[][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn) {
		  logString("makeCUPFacePayWLEnvelope {\npinCrypto:"+pinCrypto+"\nkeyLabel:"+keyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nnoPaddingSecret:"+noPaddingSecret+"\npaddingSecret:"+paddingSecret+"\nmodeAndPadding:"+modeAndPadding+"\niv:"+iv+"\nencDn:"+encDn+"\n}");
		  // Both mode strings pass through DataUtils.modeHandle before any check.
		  pinModeAndPadding= DataUtils.modeHandle(pinModeAndPadding);
		  modeAndPadding = DataUtils.modeHandle(modeAndPadding);

		    //处理逻辑：参数有效性校验
		    if(isEmpty(pinCrypto) && isEmpty(noPaddingSecret)&& isEmpty(paddingSecret)){
		      return createUpkiResultByError(-1022,"The pinCrypto and  noPaddingSecret and paddingSecret are null");
		    }

		    // The content mode is required, and a content iv only when that mode lacks "ECB".
		    if(isEmpty(modeAndPadding)){
		      return createUpkiResultByError(-1022,"The modeAndPadding is not allowed null.");
		    }

		    if(modeAndPadding.indexOf("ECB")<0 && isEmpty(iv)){
		      return createUpkiResultByError(-1022,"The iv is not allowed null.");
		    }
		    if(!isEmpty(modeAndPadding)){
		      // A leading 3des name in any case becomes DESede, keeping the rest:
		      // "3DES/CBC/PKCS5Padding" turns into "DESede/CBC/PKCS5Padding".
		      String s[] = modeAndPadding.split("/");
		      if("3des".equalsIgnoreCase(s[0])){
		        StringBuffer ss = new StringBuffer("DESEde");
		        for(int k=1; k < s.length; k++){
		          ss.append("/").append(s[k]);
		        }
		        modeAndPadding = ss.toString();
		      }
		    }
		    boolean pinIvIsEmpty=true;
		    String allModeAndPadding=null;

		    if(!isEmpty(pinCrypto)) {
		      if(isEmpty(keyLabel)){
		        return createUpkiResultByError(-1022,"The pinCrypto is not null,keyLabel is not allowed null.");
		      }

		      // The PIN default here is "/CBC/PKCS7", a non-ECB mode, so with no PIN mode given
		      // pinIv becomes mandatory.
		      if (isEmpty(pinModeAndPadding)){
		        //默认pin算法模式填充为/CBC/PKCS7
		        pinModeAndPadding="/CBC/PKCS7";
		      }

		      if (pinModeAndPadding.indexOf("ECB")==-1){
		        if(isEmpty(pinIv)){
		          return createUpkiResultByError(-1027,"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
		        }
		        pinIvIsEmpty=false;
		      }
		      // Without PIN data the PIN side is empty, giving "&" plus the content mode.
		      allModeAndPadding=pinModeAndPadding+ "&" + modeAndPadding;
		     }else {
		    	 allModeAndPadding="&" + modeAndPadding;
		     }

		    byte[] noPaddingSec=null;
		    byte[] paddingSec=null;

		    // Padded data needs a mode; a single empty element counts as none.
		    if(!isEmpty(paddingSecret)
		            && !(paddingSecret.length == 1 && paddingSecret[0].length == 0)){

		      if(isEmpty(modeAndPadding)){
		        return createUpkiResultByError(-1022,"paddingSecret is not null ,The modeAndPadding is null");
		      }
		      paddingSec=NetSignAgentUtil.catText4TransValue(paddingSecret);

		    }

		    if(isEmpty(encDn)){
		      return  createUpkiResultByError(-1022,"encDn is null.");
		    }
		    if(!isEmpty(noPaddingSecret)
		            && !(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)){

		      noPaddingSec=NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		    }

		    // Four IV cases: neither vector gives "&", only pinIv gives "<hex>&", only iv
		    // "&<hex>", both "<hex>&<hex>".
		    byte[] IV=null;
		    boolean ivIsEmpty = isEmpty(iv);
		    if(pinIvIsEmpty && ivIsEmpty){
		      IV = "&".getBytes();
		    }else if(!pinIvIsEmpty && ivIsEmpty){
		      IV = (Utils.toHexString(pinIv)+"&").getBytes();
		    }else if(pinIvIsEmpty && !ivIsEmpty){
		      IV = ("&"+Utils.toHexString(iv)).getBytes();
		    }else{
		      IV = (Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
		    }

		    String result[][]=new String[4][];
		     try {
		    	    NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
		    	    // PIN blocks arrive as an array and are joined with catText4TransValue.
		    	    if(!isEmpty(pinCrypto)){
		    	    req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
		    	    }/**
			  	                                    待加密的PIN密文
			  	                                  */
			  	    req.setDigestAlg(keyLabel);/**
			  	                                      对称密钥标签
			  	                                   */
			  	    req.setBankName(allModeAndPadding);/**
			  	                                       pin密文算法
			  	                                   */
			  	    req.setKeyHash(IV);/**
			  	                                   iv
			  	                                   */
			  	    req.setPlainText(noPaddingSec);/**
			  	                                      无填充数据明文
			  	                                   */
			  	    req.setHashValue(paddingSec);/**
			  	                                   有填充数据明文
			  	                                  */
			  	    req.setEncCertDN(encDn);/**
			  	                                   协商证书标签
			  	                                 */
			  	    NSMessage res=sendMsgAndCheck(req);
			  	    String crypto=res.getDigestAlg();
			  	    JsonParser jsonParser=new JsonParser("GBK");
			  	    JsonObject jsonObject=jsonParser.parse(crypto.toCharArray());

				    result[0]=new String[1] ;
			  	    result[0][0]=(String)jsonObject.getValue("encKey").getValue();
			  	  // encPin is an array here, and missing or empty arrays leave their row null
			  	  // instead of failing.
			  	  JsonValueArray pinList=(JsonValueArray)jsonObject.getValue("encPin");
			  	    if(pinList != null && pinList.size() > 0){
			  	      result[1]=new String[pinList.size()] ;
			  	      for(int i=0;i<pinList.size();i++){
			  	        result[1][i]=(String)pinList.get(i).getValue();
			  	      }
			  	    }

			  	    JsonValueArray noPaddingList=(JsonValueArray)jsonObject.getValue("noPaddingData");
			  	    if(noPaddingList != null && noPaddingList.size() > 0){
			  	    	result[2]=new String[noPaddingList.size()] ;
				  	    for(int i=0;i<noPaddingList.size();i++){
				  	      result[2][i]=(String)noPaddingList.get(i).getValue();
					  	}
			  	    }


			  	  JsonValueArray paddingList=(JsonValueArray)jsonObject.getValue("paddingData");
			  	if(paddingList != null && paddingList.size() > 0){
			  	    result[3]=new String[paddingList.size()] ;
				  	    for(int i=0;i<paddingList.size();i++){
				  	      result[3][i]=(String)paddingList.get(i).getValue();
					  	}
			  	}


			  	  Map map=new HashMap();
					map.put("bool_result",Boolean.TRUE);
					map.put("return_code",new Integer(0));
					map.put("enc_wanglian_envelope",result);
					getDeviceIdFromRes(res, map);
					freeObjects(req,res);
					return new UpkiResult(map);
			} catch (NetSignAgentException e){
				logException(e);
				return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			} catch (ServerProcessException e) {
			  logException(e);
			  return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
						e.getExtMsg());
			}  catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
  }


	/**
	 * 网联信封解密
	 *
	 * @param crypto
	 *            信封中的加密数据，各项为BASE64编码。<br>
	 *            数组结构为：{加密的内容密钥, pin密文, 无填充的密文, 有填充的密文}
	 * @param encPinKeyLabel
	 *            服务器保存的pin密钥的别名
	 * @param pinModeAndPadding
	 *            pin加密模式和填充方式，为空时使用"/CBC/PKCS7Padding"，非ECB模式需提供pinIv
	 *            如："/CBC/PKCS7Padding";"/ECB/PKCS7Padding"
	 * @param pinIv
	 *            pin原文的初始向量，非ECB模式时有效
	 * @param modeAndPadding
	 *            内容加密模式和填充方式，非ECB模式需提供iv
	 *            如："/CBC/PKCS7Padding";"/ECB/PKCS7Padding"
	 * @param iv
	 *            内容原文的初始向量，非ECB模式时有效
	 * @param decDn
	 *            服务器上解密证书的DN
	 */
	@SuppressWarnings("rawtypes")
	public UpkiResult decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
			byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		// crypto and its row 0 must exist; the content mode is required, and an iv too unless the
		// mode contains "ECB".
		if (isEmpty(crypto) || isEmpty(crypto[0]))
			return createUpkiResultByError(-1022, "The crypto is null");
		if (isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022, "The modeAndPadding is null");
		} else if (modeAndPadding.indexOf("ECB") < 0) {
			if (isEmpty(iv)) {
				return createUpkiResultByError(-1022, "The iv is null");
			}
		}

		// 拼装modeandpadding
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = "&" + modeAndPadding;
		// Row 1 is read only when present; the default PIN mode here is "/CBC/PKCS7Padding", so
		// pinIv is then required.
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			// 如果密码密文不为空，需要解密。
			if (isEmpty(encPinKeyLabel)) {
				return createUpkiResultByError(-1022, "The pinCrypto is not null,encPinKeyLabel is null;");
			}
			if (isEmpty(pinModeAndPadding)) {
				pinModeAndPadding = "/CBC/PKCS7Padding";
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {// 非ECB模式时必须提供pinIv

				if (isEmpty(pinIv)) {
					return createUpkiResultByError(-1022,
							"The pinModeAndPadding is not /ECB/,pinIv is null;");
				} else {
					pinIvIsEmpty = false;
				}
			}
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;

		} else if (isEmpty(pinModeAndPadding)) {// 没有密码密文时，拼装结果为“&”+modeAndPadding
			allModeAndPadding = "&" + modeAndPadding;
		}
		if (!isEmpty(crypto[3]) && isEmpty(crypto[2]) && isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The PADDING_SECRET_INDEX is not empty,modeAndPadding or iv is empty.");
		}
		// decDn is required in every case.
		if (isEmpty(decDn)) {
			return createUpkiResultByError(-1022, "The decDn is not empty.");
		}
		byte[][] result = null;

		// Rows 2 and 3 are read unguarded below, so crypto must have at least four rows.
		byte[] encedKey = Base64.decode(crypto[0][0]);

		byte[][] pinCrypto = null;
		byte[] pinCryptoSecret = null;
		// Each PIN block is Base64-decoded and all are joined for the encrypted-key field.
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			int length = crypto[1].length;
			pinCrypto = new byte[length][];
			for (int i = 0; i < length; i++) {
				pinCrypto[i] = Base64.decode(crypto[1][i]);
			}
			pinCryptoSecret = NetSignAgentUtil.catText4TransValue(pinCrypto);
		}

		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		if (!isEmpty(crypto[2])) {
			// 无填充部分
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			// 有填充部分
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}

		// Same four IV cases as makeCUPFacePayWLEnvelope.
		byte[] IV = null;
		boolean ivIsEmpty = isEmpty(iv);
		if (pinIvIsEmpty && ivIsEmpty) {
			IV = "&".getBytes();
		} else if (!pinIvIsEmpty && ivIsEmpty) {
			IV = (Utils.toHexString(pinIv) + "&").getBytes();
		} else if (pinIvIsEmpty && !ivIsEmpty) {
			IV = ("&" + Utils.toHexString(iv)).getBytes();
		} else {
			IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
		}

		try {
			// 获取Message
			NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");

			// 设置请求
			req.setCryptoText(encedKey);

			req.setEncKey(pinCryptoSecret);
			req.setPlainText(noPaddingSecret);

			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);

			// 发送请求
			NSMessage res = sendMsgAndCheck(req);
			byte[] cryptoText = res.getCryptoText();
			// 获取结果
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);

			// 封装结果到UpkiResult
			Map map = new HashMap();
			// 成功标示
			map.put("bool_result", Boolean.TRUE);
			// 成功返回码
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			// 获取设备标识
			getDeviceIdFromRes(res, map);
			// 释放资源
			freeObjects(req, res);
			return new UpkiResult(map);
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
	}

	/**
	 * ABCUSBKeyRawVeirfy.
	 *
	 * @param pOrgData
	 *            byte[]
	 * @param sCertDN
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @param pSignData
	 *            String
	 * @param sPublickey
	 *            String
	 * @return UpkiResult
	 */
	public UpkiResult ABCUSBKeyRawVeirfy(byte[] pOrgData, String sCertDN, String sDigestAlg, String pSignData,
			String sPublickey) {
		logString("ABCUSBKeyRawVeirfy {" + "\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData + "\nsDigestAlg:"
				+ sDigestAlg + "\npSignData:" + pSignData + "\nsPublickey:" + sPublickey + "\n}");
		NSMessage req = null;
		try {
			// Null data or signature fails with -1027; empty values are not checked.
			if (pOrgData == null || pSignData == null)
				return createUpkiResultByError(-1027, "The plaintext is null" + "or" + "The cipherText is null");
			// 获取Message

			req = NetSignAgentUtil.createMessage("ABCUSBKeyRawVerifyHashProcessor");
			// 参数转换
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			// Zip and encrypt as in rawVerify, for ABCUSBKeyRawVerifyHashProcessor.
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// 设置请求
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			// As in rawVerify, a given certificate contributes only its subject DN, replacing
			// sCertDN.
			if (sPublickey != null && !"".equals(sPublickey)) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026,
							"parsing certificate" + " failure from sPublickey");
				}

			}
			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = rawVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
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
	}

	/**
	 * ABCUSBKeyDetachedVerify.
	 *
	 * @param pOrgData
	 *            byte[]
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @return UpkiResult
	 */
	public UpkiResult ABCUSBKeyDetachedVerify(byte[] pOrgData, String pSignData, String sDigestAlg) {
		logString("detachedVerify{\n" + "pOrgData: " + pOrgData + "\npSignData: " + pSignData + "\nsDigestAlg: "
				+ sDigestAlg + "\n}");
		NSMessage req = null;
		try {
			// 获取Message

			req = NetSignAgentUtil.createMessage("ABCUSBKeyDetachedVerifyHashProcessor");
			// Detached form for ABCUSBKeyDetachedVerifyHashProcessor; the signature is decoded
			// first, then the plaintext is zipped and encrypted.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// 设置请求
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);

			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = detachedVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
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
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 */
	public UpkiResult ABCUSBKeyAttachedVerify(String pSignData, String sDigestAlg) {
		logString("ABCUSBKeyAttachedVerify {\n" + "sDigestAlg: " + sDigestAlg + " \n}");
		// Without certificate return.
		return ABCUSBKeyAttachedVerify(pSignData, sDigestAlg, false);
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 */
	public UpkiResult ABCUSBKeyAttachedVerifyByCert(String pSignData, String sDigestAlg) {
		logString("ABCUSBKeyAttachedVerifyByCert {\n" + "sDigestAlg: " + sDigestAlg + " \n}");
		// With certificate return.
		return ABCUSBKeyAttachedVerify(pSignData, sDigestAlg, true);
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @param returnCert
	 *            boolean
	 *
	 */
	private UpkiResult ABCUSBKeyAttachedVerify(String pSignData, String sDigestAlg, boolean returnCert) {
		NSMessage req = null;
		try {
			req = NetSignAgentUtil.createMessage("ABCUSBKeyAttachedVerifyHashProcessor");

			// Both required values are checked inside the try and thrown as -100100, so they come
			// back as results.
			if (pSignData == null || "".equals(pSignData)) {
				throw new NetSignAgentException(-100100, "The signData cann't be empty");
			}

			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

			// checkOrZip on the signed blob, as in attachedVerify.
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			// 设置请求
			req.setCryptoText(signedBytes);

			if (sDigestAlg == null || "".equals(sDigestAlg)) {
				throw new NetSignAgentException(-100100, "The digestAlg cann't be empty");
			}

			req.setDigestAlg(sDigestAlg);
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			@SuppressWarnings("rawtypes")
			Map result = new HashMap(2);
			UpkiResult upkiResult = attachedVerifyResult(res);
			freeObjects(req, res);
			return upkiResult;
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
	}

	// 参数empty检查
	private static void paraEmpty(String m, int ec, String obj) throws NetSignAgentException {
		// Throws the given code with text such as "plain can not be empty"; callers catch it as
		// NetSignAgentException.
		if (m == null || m.length() == 0)
			throw new NetSignAgentException(ec, obj + " can not be empty");
	}

	/**
	 * Byte-array form of the same check.
	 */
	private static void paraEmpty(byte[] m, int ec, String obj) throws NetSignAgentException {
		if (m == null || m.length == 0)
			throw new NetSignAgentException(ec, obj + " can not be empty");
	}

	/**
	 * 验证签名,使用传入的证书进行验证
	 *
	 * @param plainText
	 *            byte[] 原文 ,不可为空
	 * @param signedBytes
	 *            String BASE64编码格式的签名值 ,不可为空
	 * @param cert
	 *            X509Certificate 验签证书
	 * @return UpkiResult 验证签名的结果,一个带返回码的映射
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes, X509Certificate cert) {
		logString("rawVerify {\n" + "plainText: " + plainText + "\nsignedBytes: " + signedBytes + "\n}");
		NSMessage req = null;
		try {
			// Unlike rawVerify(byte[] signed, byte[] plain, cert), the plaintext here is zipped
			// and encrypted and the signature is Base64 text.
			paraEmpty(plainText, -1027, "plainText");
			paraEmpty(signedBytes, -1022, "cipherText");
			// 获取Message
			req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

			req.setCryptoText(Base64.decode(signedBytes));
			req.setPlainText(plainText);
			req.setCert(NetSignAgentUtil.transcertificate(cert));

			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = rawVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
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
	}

	public UpkiResult rawVerify(byte[] plainText, String signedBytes, String base64Cert) {
		try {
			paraEmpty(base64Cert, -1091, "base64Cert");
			X509Certificate cert = null;
			// The text's bytes go to generateCertificate without Base64 decoding; any failure,
			// including an empty base64Cert with -1091, comes back as -1 because only Exception is
			// caught.
			cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
			UpkiResult upkiResult = rawVerify(plainText, signedBytes, cert);
			return upkiResult;
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Charset for CUPCQP text: used for JSON parsing and for the bytes signed and encrypted, and
	 * sent both as infosecEncoding and in the sign-DN field of JSON crypto requests.
	 */
	private String CUPCQPENCODING = "UTF-8"; // 传输字符串的编码
	/**
	 * Business type used by CUPCQPEncAndSign and CUPCQPDecAndVerify when none is given; it selects
	 * the entry of CUPCQPType.CUPCQPModelMap that lists the fields to encrypt.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE; // 业务类型

	// 签名值的JSON键
	private static final String CUPCQP_JSONKEY_SIGNATURE = "signature";
	// 内部参数
	private static final String ENC_INFOSEC_ENCODING = "infosecEncoding";
	// 对称密钥的JSON键
	public static final String CUPCQP_JSONKEY_SYMMETRICKEY = "symmetricKey";

	/**
	 * Mode values for the signature fill-in overloads: 0 never adjusts the signature, 1 adjusts
	 * and verifies again after -100130 or -100129, 2 adjusts before the first attempt; see
	 * ifFillAfter and ifFillBefore.
	 */
	public static final int PBC_MODE_IGNORE = 0;
	public static final int PBC_MODE_ONLY_FAILED = 1;
	public static final int PBC_MODE_BEFORE = 2;

	/**
	 * Helper agents built on first use by the init methods; each keeps the cm and pwd it received
	 * then, so a later openSignServer does not reach an agent already built.
	 */
	private SignAgentImpl signAgent;
	private CertAgentImpl certAgent;
	private KeyAgentImpl keyAgent;
	private EncryptionAgentImpl encryptionAgent;
	private CqpAgentImpl cqpAgent;
	private DigestAgentImpl digestAgent;
	private EnvelopeAgentImpl envelopeAgent;

	static {
		// Runs once when the class loads: 60000 ms timeout, GBK server encoding, the log date
		// objects, and registration of the security provider used for digests and PKCS#7 parsing,
		// only if none with that name is installed.
		now = null;
		format = null;
		timeout = 60000;
		encoding = "GBK";
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 注册INFOSEC安全提供者
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}
	}

	public String getCUPCQPENCODING() {
		return this.CUPCQPENCODING;
	}

	// 有缺省值
	public void setCUPCQPENCODING(String encoding) {
		this.CUPCQPENCODING = encoding;
	}

	public String getCUPCQPBusiness() {
		return this.CUPCQPBusiness;
	}

	// 默认是使用共享平台
	public void setCUPCQPBusiness(String CUPCQPBusiness) {
		this.CUPCQPBusiness = CUPCQPBusiness;
	}

	public UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		// Public entry that uses the instance business type.
		return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
	}
 // 业务类型标识

    /**
     * 对原始json报文签名并加密
     * @param jsonMessage 原始json报文
     * @param encryptCertID 加密证书的dn
     * @param signCertID 签名证书的id
     * @param type 业务类型标识
     * @return sign.UpkiResult类
     */
    private UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID, String type) {
        logString("CUPCQPEncAndSign{jsonMessage:" + jsonMessage + ";\tencryptCertID:" + encryptCertID + ";\tsignCertID:" + signCertID +";\t\ttype:"+type+ "}");
        try {
            // Message, signCertID and encryptCertID are all required; a missing one fails with
            // -1026.
            if(jsonMessage == null || "".equals(jsonMessage)){
                return createUpkiResultByError(-1026, "json message not null");
            }
            if(signCertID == null || "".equals(signCertID) ){
                return createUpkiResultByError(-1026, "signCertID not null");
            }
            if (encryptCertID == null || encryptCertID.length() == 0) {
                return createUpkiResultByError(-1026, "param encryptCertID is null.");
            }

            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                logException(e);
                return createUpkiResultByError(-1050, "jsonMessage attached2Detached failed:" + e.toString());
            }
            if(null == jsonObject){
                return createUpkiResultByError(-1062, "attached2Detached json result is null");
            }

            try {
                // checkJsonMessage validates the message for the type; its exception text becomes
                // the -1026 message.
                PBCAgent2GUtil.checkJsonMessage(jsonObject,type);
            } catch (Exception e){
                logException(e);
                return createUpkiResultByError(-1026, e.getMessage());
            }

            //先进行报文签名
            String deviceId = null;
            if (!"NoSign".equals(signCertID)) {//signCertID为NoSign时跳过签名环节
                String signature = null;
                UpkiResult rawResult = new UpkiResult();
                try {
                    String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    // The sign string is encoded with CUPCQPENCODING and signed with
                    // CUPCQPType.getDigestAlg; exceptions are only logged, and the empty-signature
                    // check below turns them into an error.
                    rawResult = rawSign(signString.getBytes(CUPCQPENCODING), signCertID, CUPCQPType.getDigestAlg());
                    signature = rawResult.getStringResult("sign_text");
                    deviceId = rawResult.getStringResult("device_id");
                } catch (Exception e) {
                    logException(e);
                }
                // A negative code from rawSign is passed on with its text; otherwise -1100 is
                // used.
                if (signature == null || "".equals(signature.trim())) {
                    int errorCode = rawResult.getReturnCode();
                    if (errorCode < 0)
                        return createUpkiResultByError(errorCode, "signature is failed, " + rawResult.getReturnContent(), deviceId);
                    else
                        return createUpkiResultByError(-1100, "signature is null", deviceId);
                }
                PBCAgent2GUtil.putStringToJson(jsonObject,"signature",signature);
            }

            //再进行报文加密
            String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
            int encryptNum = encryptKeys.length;
            //判断encryptValue 是不是为空
            for(int i = 0; i < encryptKeys.length; i++){
                String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject,encryptKeys[i]);
                if(encryptValue == null || encryptValue.length() == 0){
                    encryptNum--;
                }
            }
            if(encryptNum != 0){
                if(encryptCertID == null || "".equals(encryptCertID)){
                    return createUpkiResultByError(-1026, "exist need encrypt field, encryptCertID not null.", deviceId);
                }

                // Present fields plus infosecEncoding go into a fresh JSON encrypted in one call;
                // the returned JSON's fields, symmetricKey included, overwrite the plaintext ones,
                // and its device_id is taken out first.
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                for (int i = 0; i < encryptKeys.length; i++) {
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                    if (PBCAgent2GUtil.notEmpty(encryptValue)) {
                        map.put(encryptKeys[i], encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(), jsonString);
                }

                String jsonString = CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
                if (jsonString == null) {
                    return createUpkiResultByError(-1080, "encrypt result is null", deviceId);
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                JsonValue value = newJsonObj.getValue("device_id");
                if (value != null) {
                    deviceId = value.getValueStr();
                    newJsonObj.remove("device_id");
                }

                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject,key,PBCAgent2GUtil.getValueByKey(newJsonObj,key));
                }
            }
            // infosecEncoding is removed so it never appears in enc_text.
            jsonObject.remove("infosecEncoding");
            Map mapRes = new HashMap();
            mapRes.put("enc_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            if (deviceId != null)
                mapRes.put("device_id", deviceId);
            return new UpkiResult(mapRes);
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
    }

    /**
     * json的加密接口
     * 根据对称加密算法，生成随机密钥，对json报文进行加密
     * 将加密结果和公钥证书加密的密钥组成json返回
     * @param jsonMessage json格式字符串
     * @param encCertID 加密证书的DN
     * @return 加密后的json格式字符串，含symmetricKey字段；读取加密结果失败时为null
     */
    private String CUPCQPEncryptJson(String jsonMessage, String encCertID) throws ServerProcessException, NetSignAgentException {
        // A new key from CUPCQPType for its symmetric algorithm on each call; the fixed
        // CUPCQPType.iv and mode go with it.
        byte[] key = CUPCQPType.generateKeyByAlg(CUPCQPType.getSymmAlg());
        NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage,key,CUPCQPType.getSymmAlg(),"enc", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(),false);
        if(res != null){
            int returnCode = res.getResult();
            logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
            // Only a positive result is accepted, so zero also becomes ServerProcessException. The
            // encrypted JSON comes back in the enc-cert-DN field and the encrypted key in
            // getEncKey, stored Base64 as symmetricKey.
            if(returnCode > 0){
                JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
                String plainStr = null;
                try {
                    plainStr = res.getEncCertDN();
                } catch (Exception e) {
                    logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
                    return null;
                }
                JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());
                PBCAgent2GUtil.putStringToJson(jsonObject,"symmetricKey",Base64.encode(res.getEncKey()));
                if (DataUtils.isNotEmpty(res.getDeviceId()))
                    PBCAgent2GUtil.putStringToJson(jsonObject, "device_id", res.getDeviceId());
                return jsonObject.toJson();
            }else{
                throw new ServerProcessException(returnCode, res.getErrMsg(),res.getDeviceId());
            }
        }else{
            logString("CUPCQPEncryptJosn{ connect to server failed }");
            throw new NetSignAgentException("CUPCQPEncryptJosn{ connect to server failed }");
        }
    }


    private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage,byte[] key,String symmAlg,
                                            String mod, String encryptCertID, byte[] iv, String mode, boolean isEncKey)
            throws NetSignAgentException, ServerProcessException {

        // An empty message, algorithm or direction fails with -1026.
        if (!"".equals(jsonMessage) && !"".equals(symmAlg) && !"".equals(mod)) {
            // The mode is upper-cased first, so "/cbc/pkcs7padding" passes the same checks as
            // "/CBC/PKCS7Padding".
            mode = mode.toUpperCase();
            // Any CBC mode needs an iv; for SM4 the mode must contain PKCS7PADDING and ECB or CBC,
            // and CBC needs a 16-byte iv, e.g. an 8-byte one fails with -100116.
            if (contains(mode, "CBC")) {
                if (isEmpty(iv) || iv.length == 0)
                    throw new NetSignAgentException(-1026, "param invalid");
            }

            if ("SM4".equals(symmAlg)) {
                if (!contains(mode, "PKCS7Padding".toUpperCase()) || !(contains(mode, "ECB") || contains(mode, "CBC"))) {
                    throw new NetSignAgentException(-1026, "unsupported modAndPadding");
                }

                if (contains(mode, "CBC") && iv.length != 16) {
                    throw new NetSignAgentException(-100116, "java.security.InvalidAlgorithmParameterException: IV must be 16 bytes long");
                }
            }

            NSMessage req = NetSignAgentUtil
                    .createMessage("NSSJsonEncryptAndDecryptProcessor");
            try {
                req.setPlainText(jsonMessage.getBytes(CUPCQPENCODING));
            } catch (Exception ex) {
                logException(ex);
                throw new NetSignAgentException(-1026, "input parameters is null");
            }

            // Request field use: sign-DN carries the charset, bankID enc or dec, key-hash the iv,
            // the TSA flag isEncKey and digest-alg the mode string.
            req.setSignCertDN(CUPCQPENCODING);
            req.setEncCertDN(encryptCertID);
            req.setSymmetricalAlg(symmAlg);
            req.setEncKey(key);
            req.setBankID(mod);//该字段存放加解密标识(enc/dec)
            req.setKeyHash(iv);
            req.setUsedTSA(isEncKey);
            req.setDigestAlg(mode);//该字段存放对称加密模式及填充方式

            NSMessageOpt res = sendMsgAndCheck(req);
            return res;
        } else {
            throw new NetSignAgentException(-1026, "input parameters is null");
        }

    }

    /**
     * Plain substring test, case-sensitive.
     */
    private static boolean contains(String src, String sub) {
        return src.indexOf(sub) >= 0;
    }

    /**
     * 银联报文解密校验,业务类型标识CUPCQPBusiness默认为USERSHARE
     * @param jsonMessage json格式字符串
     * @param encryptCertID 加密证书的DN
     * @param signCertID 签名证书的ID
     */
    public UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        // Public entry that uses the instance business type.
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID,CUPCQPBusiness);
    }

    /**
     * 对json报文解密并验签
     * @param jsonMessage 原始json报文
     * @param encryptCertID 解密证书的dn
     * @param signCertID 验签证书的id
     * @param type 业务类型标识
     */
    private UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID, String type) {
        // Message and encryptCertID are required; signCertID is checked later, only when a
        // signature is present.
        if(jsonMessage == null || "".equals(jsonMessage)){
            return createUpkiResultByError(-1026, "input parameters is null");
        }
        if(encryptCertID == null || encryptCertID.length() == 0){
            return createUpkiResultByError(-1026, "param encryptCertID is null.");
        }


        try {
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception ex) {
                logException(ex);
                return createUpkiResultByError(-1060, "attached2Detached json failed");
            }
            if(null == jsonObject){
                return createUpkiResultByError(-1062, "attached2Detached json result is null");
            }
            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject,type);
            } catch (Exception e){
                return createUpkiResultByError(-1026, e.getMessage());
            }

            String deviceId = null;
            //先进行解密
            String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject,"symmetricKey");
            // Decryption runs only when symmetricKey is present: the type's fields plus
            // infosecEncoding are packed, decrypted in one call and written back over the
            // encrypted values.
            if(!PBCAgent2GUtil.empty(symmetricKey)) {
                if(encryptCertID == null || "".equals(encryptCertID)){
                    return createUpkiResultByError(-1026, "exist symmetricKey field, encryptCertID not null.");
                }
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
                for (int i = 0; i < encryptKeys.length; i++){
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject,encryptKeys[i]);
                    if(PBCAgent2GUtil.notEmpty(encryptValue)){
                        map.put(encryptKeys[i],encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry item = (Map.Entry)it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(),jsonString);
                }

                UpkiResult upkiResult = CUPCQPDecryptJson(newJsonObj.toJson(),encryptCertID,symmetricKey);
                deviceId = upkiResult.getStringResult("device_id");
                String jsonString = upkiResult.getStringResult("plain_text");
                // Empty plaintext means failure; the decrypt result's code and content are passed
                // on.
                if(jsonString == null || jsonString.length() == 0){
                    return createUpkiResultByError(upkiResult.getReturnCode(), "json decrypt failed : " + upkiResult.getReturnContent(), deviceId);
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());

                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject,key,PBCAgent2GUtil.getValueByKey(newJsonObj,key));
                }
            }


            //再进行验签
            String signature = PBCAgent2GUtil.getValueByKey(jsonObject,"signature");
            // A missing signature fails only when signCertID is set and not "NoSign"; a present
            // signature always needs signCertID.
            if (PBCAgent2GUtil.empty(signature) && !PBCAgent2GUtil.empty(signCertID) && !"NoSign".equals(signCertID))
                return createUpkiResultByError(-1061, "signature empty", deviceId);
                if(!PBCAgent2GUtil.empty(signature)){//无签名字段时不验签
                if(signCertID == null || "".equals(signCertID) ){
                    return createUpkiResultByError(-1026, "exist signature field,signCertID not null", deviceId);
                }
                String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    byte[] signByte = null;
                    try {
                        signByte = signString.getBytes(CUPCQPENCODING);
                    } catch (UnsupportedEncodingException ex) {
                        throw new NetSignAgentException(-1050, ex.getMessage());
                    }
                // Verification uses the four-argument rawVerify with PBCRAWVerifyProcessor and the
                // type's digest algorithm; any non-zero code fails.
                UpkiResult verifyRes = rawVerify(signByte, signature, signCertID, CUPCQPType.getDigestAlg());
                if (verifyRes.getReturnCode() != 0) {
                    return createUpkiResultByError(verifyRes.getReturnCode(), "verify failed : " + verifyRes.getReturnContent(), verifyRes.getStringResult("device_id"));
                }
                deviceId = verifyRes.getStringResult("device_id");
                }
            Map mapRes = new HashMap();
            jsonObject.remove("infosecEncoding");
            mapRes.put("plain_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            mapRes.put("return_code", new Integer(0));
            if (deviceId != null)
                mapRes.put("device_id", deviceId);
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 使用Base64编码的对称密钥解密json报文
     */
    private UpkiResult CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
        try {
            // Decrypt direction with the TSA flag true; the key is the Base64-decoded
            // symmetricKey.
            NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage,Base64.decode(key),
                    CUPCQPType.getSymmAlg(),"dec", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(),true);
            if (res == null)
                return createUpkiResultByError(-1004, "CUPCQPDecryptJson{ connect to server failed }");

            int returnCode = res.getResult();
            // Only a positive result counts as success; zero is returned as a failure map carrying
            // code 0.
            if (returnCode <= 0)
                return createUpkiResultByError(returnCode, res.getErrMsg(), res.getDeviceId());

            String result;
            try {
                // Plaintext is decoded with CUPCQPENCODING; if empty, the enc-cert-DN field is
                // used, the field the encrypt path reads its JSON from.
                result = new String(res.getPlainText(), CUPCQPENCODING);
                if (result == null || "".equals(result))
                    result = res.getEncCertDN();
            } catch (Exception ex) {
                return createUpkiResultByError(-1050, ex.getMessage(), res.getDeviceId());
            }
            Map map = new HashMap();
            map.put("return_code", new Integer(0));
            map.put("bool_result", Boolean.TRUE);
            map.put("plain_text", result);
            getDeviceIdFromRes(res, map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * DN and digest algorithm are sent even when null.
     */
    public UpkiResult rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        try {
            paraEmpty(origBytes, -1027, "plain");
            paraEmpty(signedStr, -1022, "cipher");

            NSMessage req = NetSignAgentUtil
                    .createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult bindCardEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        // Same flow with business type "jewBindCard".
        return CUPCQPEncAndSign(jsonMessage,encryptCertID,signCertID,"jewBindCard");
    }

    public UpkiResult bindCardDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        // Same flow with business type "jewBindCard".
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    /**
     * 将明文签名
     *
     * @param label : 为签名证书的dn
     * @return Base64编码签名
     */
    public UpkiResult rawSign(byte[] plain, String label, String digestAlg, boolean raw, int idType, byte[] userId){

        // Label and plain are required; plain is only encrypted, not zipped. raw rides in
        // transCert, idType as decimal text in sign-cert-type and userId in key-hash.
        if(DataUtils.isEmpty(label) || DataUtils.isEmpty(plain))
            return createUpkiResultByError(-1026, "key label or plain is null");

        NSMessage req = NetSignAgentUtil.createMessage("RawSignatureProcessor");
        try {
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setPlainText(plain);
            req.setSignCertDN(label);
            req.setSignCertType(idType + "");
            req.setTransCert(raw);
            req.setKeyHash(userId);

            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = signatureResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 验证签名，使用服务端证书标识指定的证书
     *
     * @param certId : 为签名证书的dn
     * @return 验签结果
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String algHash, int idType, byte[] userId) {
        try {
            paraEmpty(plain, -1027, "plain");
            paraEmpty(signed, -1022, "cipher");

            // RawSignVerifyProcessor with the same field use as the six-argument rawSign.
            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");

            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
            req.setSignCertType(idType + "");
            req.setKeyHash(userId);

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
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
    }

    /**
     * 验证签名，用指定的公钥或者证书(验签外来证书用)
     *
     * @param plain 原文
     * @param signed 签名值
     * @param pubKey 验签公钥
     * @param digestAlg 摘要算法
     * @return 验签结果
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, PublicKey pubKey, X509Certificate cert, String digestAlg, int idType, byte[] userId){

        try {
            paraEmpty(plain, -1027, "plain");
            paraEmpty(signed, -1022, "cipher");

            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");

            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
        // Public key and certificate are sent as given; either may be null.
        req.setPublicKey(pubKey);
        req.setCert(cert);
            req.setSignCertType(idType + "");
            req.setKeyHash(userId);

            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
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
    }


    /**
     * mode：1 验签返回特定错误码时补齐签名再验一次，2 验签前先补齐签名，其他值不补齐
     */
    public UpkiResult rawVerify(byte[] plainText,
                                String signedStr,
                                String certId,
                                PublicKey publicKey,
                                String base64Cert,
                                String digestAlg,
                                int idType,
                                byte[] userId,
                                int mode) {
        logString("rawVerify{plainText:" +
                plainText +
                ";signed:" +
                signedStr +
                ";certId:" +
                certId +
                ";publicKey:" +
                publicKey +
                ";base64Cert:" +
                base64Cert +
                ";digestAlg:" +
                digestAlg +
                ";idType:" +
                idType +
                ";userId:" +
                userId +
                ";mode: " +
                mode +
                "}");
        try {
            paraEmpty(plainText, -1027, "plainText");
            paraEmpty(signedStr, -1022, "signed");
            X509Certificate certificate = null;
            // fillSm2Sign adjusts the signature before the first attempt only in mode 2 and
            // returns it unchanged if that fails, so null here comes only from the decode.
            byte[] sign = fillSm2Sign(mode, Base64.decode(signedStr));
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            // A certificate given as text is parsed and passed on as an object.
            if (!isEmpty(base64Cert)) {
                String sPublickey = getBase64Cert(base64Cert);
                certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(sPublickey));
            }
            UpkiResult result = rawVerify(plainText, sign, certId, publicKey, certificate, digestAlg, idType, userId);
            int code = result.getReturnCode();
            // fillSm2SignWhileFailed returns an adjusted signature only in mode 1 after -100130 or
            // -100129, so e.g. mode 1 with -100130 verifies twice and mode 2 verifies once.
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plainText, sign, certId, publicKey, certificate, digestAlg, idType, userId);
            }
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            // Any other exception, certificate parsing included, is reported as -1026.
            logException(e);
            return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
    }

    private byte[] fillSm2Sign2Pbc2G(byte[] signed) throws IOException, CertificateException, NoSuchProviderException {
        // Adjusts the signature with fixUnsignedTo32 and dumps it through ConsoleLogger.
        byte[] sig = NetSignAgentUtil.fixUnsignedTo32(signed);
        ConsoleLogger.logBinary("signed", sig);
        return sig;
    }

    /**
     * Mode 2 means adjust before the first attempt.
     */
    private static boolean ifFillBefore(int mode) {
        return mode == 2;
    }

    /**
     * Mode 1 means adjust only after a failed attempt.
     */
    private static boolean ifFillAfter(int mode) {
        return mode == 1;
    }

    /**
     * Returns raw unchanged outside mode 2, and also when the adjustment throws.
     */
    private byte[] fillSm2Sign(int mode, byte[] raw) {
        byte[] ret = raw;
        if (ifFillBefore(mode)) {
            try {
                ConsoleLogger.logString("fill whatever");
                ret = fillSm2Sign2Pbc2G(raw);
            } catch (Exception e) {
                logException(e);
            }
        }
        return ret;
    }

    /**
     * Null means no second attempt: any mode but 1, any code but -100130 or -100129, or a failed
     * adjustment.
     */
    private byte[] fillSm2SignWhileFailed(int mode, byte[] raw, int code) {
        if (!ifFillAfter(mode)) {
            return null;
        }
        if (-100130 == code || -100129 == code) {
            try {
                ConsoleLogger.logString("verify failed, fill and try again");
                return fillSm2Sign2Pbc2G(raw);
            } catch (Exception e) {
                logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Same test as fillSm2SignWhileFailed without building a signature; the PKCS#7 paths use it.
     */
    private static boolean needFill(int mode, int code) {
        if (!ifFillAfter(mode)) {
            return false;
        }
        return -100130 == code || -100129 == code;
    }

    /**
     * Local PKCS#7 route: the signer certificate and adjusted raw signature go to
     * RAWVerifyProcessor against the given data, or the embedded content when that is null.
     */
    private UpkiResult parseP7ToRawVerify(byte[] origin, byte[] p7Bs) throws Exception {
        PKCS7SignedData p7 = PKCS7SignedDataParser.parse(p7Bs, "INFOSEC");
        X509Certificate cert = p7.getSignCert();
        byte[] plain = origin;
        if (plain == null) {
            plain = p7.getContent();
        }
        byte[] raw = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
        UpkiResult result = rawVerify(raw, plain, cert);
        return result;
    }

    public UpkiResult rawVerify(byte[] plain, String certId, String algHash, String signed, String b64PubKey, int mode) {
        // Empty signature text fails with -1100.
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = Base64.decode(signed);
            sign = fillSm2Sign(mode, sign);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            // Delegates to the byte-signature rawVerify with the key text.
            UpkiResult result = rawVerify(plain, certId, algHash, sign, b64PubKey);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, certId, algHash, sign, b64PubKey);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String algHash, int idType, byte[] userId, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = fillSm2Sign(mode, signed);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            // Same fill-in pattern over the six-argument rawVerify.
            UpkiResult result = rawVerify(plain, sign, certId, algHash, idType, userId);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, sign, certId, algHash, idType, userId);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, PublicKey pubKey, X509Certificate cert, String algHash, int idType, byte[] userId, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = fillSm2Sign(mode, signed);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            // Same fill-in pattern over the eight-argument rawVerify.
            UpkiResult result = rawVerify(plain, sign, certId, pubKey, cert, algHash, idType, userId);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, sign, certId, pubKey, cert, algHash, idType, userId);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult detachedVerify(byte[] plain, String signed, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] p7Bs = Base64.decode(signed);
            // Mode 2 skips the server's detached verification and goes straight to the local RAW
            // route.
            if (ifFillBefore(mode)) {
                return parseP7ToRawVerify(plain, p7Bs);
            } else {
                UpkiResult result = detachedVerify(plain, signed);
                int code = result.getReturnCode();
                // Other modes return the first result unless mode 1 met -100130 or -100129.
                if (!needFill(mode, code)) {
                    return result;
                }
                return parseP7ToRawVerify(plain, p7Bs);
            }
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult attachedVerify(String signed, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] p7Bs = Base64.decode(signed);
            if (ifFillBefore(mode)) {
                // Mode 2 verifies the embedded content with the adjusted signature directly; the
                // else branch reaches the same route through parseP7ToRawVerify with null data.
                PKCS7SignedData p7 = PKCS7SignedDataParser.parse(p7Bs, "INFOSEC");
                X509Certificate cert = p7.getSignCert();
                byte[] plain = p7.getContent();
                byte[] raw = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
                UpkiResult result = rawVerify(raw, plain, cert);
                return result;
            } else {
                UpkiResult result = attachedVerify(signed);
                int code = result.getReturnCode();
                if (!needFill(mode, code)) {
                    return result;
                }
                return parseP7ToRawVerify(null, p7Bs);
            }
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    private byte[] convertSM2Cipher(byte[] cipher, int SM2CipherType) {
        // The server's output is treated as order "C132".
        String fromCipherOrder = "C132";
        String toPacking = null; //目标格式,SM2CipherType为0,1数值对应的格式是"ASN1",为2,3数值对应的格式是 "NOASN1"
        String toCipherOrder = null; //目标格式,SM2CipherType为0,2数值对应的格式是"C132",为1,3数值对应的格式是 "C123"
        byte[] convertCipher = null;
        // sm2CipherType mapping: 0 ASN1/C132, 1 ASN1/C123, 3 NOASN1/C123, 2 or any other value
        // NOASN1/C132.
        switch (SM2CipherType) {
            case 0:
                toPacking = "ASN1";
                toCipherOrder = "C132";
                break;
            case 1:
                toPacking = "ASN1";
                toCipherOrder = "C123";
                break;
            case 3:
                toPacking = "NOASN1";
                toCipherOrder = "C123";
                break;
            default:
                toPacking = "NOASN1";
                toCipherOrder = "C132";
                break;

        }
        try {
            convertCipher = ConvertSM2Cipher.convert(cipher, fromCipherOrder, toPacking, toCipherOrder);
            return convertCipher;
        } catch (Exception e) {
            // On any conversion exception the server's bytes are returned unchanged.
            return cipher;
        }
    }

    /**
     * 按 tag 转换 SM2 密文格式后，由服务端使用 certId 对应的私钥解密
     */
    private UpkiResult asymmDecryptSM2Cipher(String certId, String encData, String modAndPadding, byte tag) {
        byte[] result = null;
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
            req.setBankID("dec");
            req.setSymmetricalAlg("/ECB/PKCS1Padding");
            // converSM2CipherByTag re-encodes encData by the tag from the first attempt.
            byte[] bytes = ConvertSM2Cipher.converSM2CipherByTag(encData, tag);
            req.setCryptoText(bytes);
            req.setSymmetricalAlg(modAndPadding);
            if (certId != null && !"".equals(certId)) {
                req.setEncCertDN(certId);
            }
            NSMessage res = sendMsgAndCheck(req);
            result = res.getPlainText();
            if (result == null) {
                // Empty plaintext fails with -1026 and the reply's device id.
                return createUpkiResultByError(-1026, ErrMsg.RETURN_NULL, res.getDeviceId());
            }
            getDeviceIdFromRes(res,map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        map.put("str_content", result);
        return new UpkiResult(map);
    }

    private SignAgentImpl initSign() {
        if (signAgent == null) {
            // Built once, with the current cm and pwd and whatever digestAgent exists at that
            // moment.
            signAgent = new SignAgentImpl(cm, pwd, digestAgent);
        }
        return signAgent;
    }

    private KeyAgentImpl initKey() {
        if (keyAgent == null) {
            keyAgent = new KeyAgentImpl(cm);
        }
        return keyAgent;
    }

    private CertAgentImpl initCert() {
        if (certAgent == null) {
            certAgent = new CertAgentImpl(cm, pwd);
        }
        return certAgent;
    }

    private EncryptionAgentImpl initEncryption() {
        if (encryptionAgent == null) {
            // Certificate and key agents are built first because EncryptionAgentImpl takes them.
            initCert();
            encryptionAgent = new EncryptionAgentImpl(cm, certAgent, initKey());
        }
        return encryptionAgent;
    }

    private DigestAgentImpl initDigest() {
        if (digestAgent == null) {
            digestAgent = new DigestAgentImpl(cm);
        }
        return digestAgent;
    }

    private CqpAgentImpl initCqp() {
        if (cqpAgent == null) {
            // Sign, encryption and digest agents are ensured before CqpAgentImpl is built from
            // them.
            initSign();
            initEncryption();
            initDigest();
            cqpAgent = new CqpAgentImpl(cm, pwd, signAgent, encryptionAgent, digestAgent);
        }
        return cqpAgent;
    }

    private EnvelopeAgentImpl initEnvelope() {
        if (envelopeAgent == null) {
            envelopeAgent = new EnvelopeAgentImpl(cm);
        }
        return envelopeAgent;
    }

    public UpkiResult makeCupEnvelope(byte[] plain, String algSymm, byte[] iv, int randomSpe, String pubKeyId, PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1, String standard) {
        String[] crypto = null;
        Map map = null;
        try {

            // NetSignAgentException keeps its code and extra message.
            crypto = initCqp().makeCupEnvelopeUseRes(plain, algSymm, iv, randomSpe, pubKeyId, pubKey, cert, asymmMode, notAsn1, standard);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        map = new HashMap(4);
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        // A three-element result carries the device id last; only the first two go to enc_text.
        if(crypto.length == 3){
            map.put("device_id",crypto[2]);
            String[] strings = {crypto[0],crypto[1]};
            map.put("enc_text", strings);
        }else{
            map.put("enc_text", crypto);
        }
        return new UpkiResult(map);
    }

    public UpkiResult decryptCupEnvelope(String[] crypto, String algSymm, byte[] iv, String priKeyId, String asymmMode, String standard) {
        byte[] plain = null;
        Object[] objects = null;
        Map map = null;
        try {
            objects = initCqp().decryptCupEnvelopeUseRes(crypto, algSymm, iv, priKeyId, asymmMode, standard);
            plain = (byte[]) objects[0];
            map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            // objects[0] is the plaintext, and an optional objects[1] the device id.
            if(objects.length == 2) {
                String deviceId = (String) objects[1];
                map.put("device_id", deviceId);
            }
            map.put("plain_text", plain);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        return new UpkiResult(map);
    }

    public UpkiResult makeCupCqpEnvelope(Map plain,
                                         Set keySet,
                                         String algSymm,
                                         byte[] iv,
                                         int randomSpe,
                                         String pubKeyId,
                                         PublicKey pubKey,
                                         X509Certificate cert,
                                         String asymmMode,
                                         boolean notAsn1,
                                         String standard,
                                         String charsetName) {
        Map ret = null;
        try {
            ret = initCqp().makeCupCqpEnvelopeUseRes(plain, keySet, algSymm, iv, randomSpe, pubKeyId, pubKey, cert, asymmMode, notAsn1, standard, charsetName);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        Map map = new HashMap(4);
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        // device_id is moved out of the returned map so enc_text holds only field results.
        String deviceId = (String)ret.get("device_id");
        if(deviceId != null){
            map.put("device_id",deviceId);
            ret.remove("device_id");
        }
        map.put("enc_text", ret);
        return new UpkiResult(map);
    }

    public UpkiResult decryptCupCqpEnvelope(Map crypto,
                                            Set keySet,
                                            String algSymm,
                                            byte[] iv,
                                            String priKeyId,
                                            String asymmMode,
                                            String standard,
                                            String charsetName) {
        Map ret = null;
        try {
            ret = initCqp().decryptCupCqpEnvelopeUseRes(crypto, keySet, algSymm, iv, priKeyId, asymmMode, standard, charsetName);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            // device_id is moved out of the returned map so plain_text holds only field results.
            String deviceId = (String)ret.get("device_id");
            if(deviceId != null){
                map.put("device_id",deviceId);
                ret.remove("device_id");
            }
            map.put("plain_text", ret);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult makeEnvelope(InputStream in, OutputStream out, String certId, X509Certificate cert, String symmAlg) {

        NSMessage res = null;
        try {
            // Data is streamed from in to out by EnvelopeAgentImpl; only status and device id come
            // back here.
            res = initEnvelope().makeEnvelopeUseRes(in, out, certId, cert, symmAlg);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            getDeviceIdFromRes(res, map);
            return new UpkiResult(map);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult decryptEnvelope(InputStream crypto, OutputStream decrypt) {
        NSMessage res = null;
        try {
            res = initEnvelope().decryptEnvelopeUseRes(crypto, decrypt);
            // encrypt_cert holds the certificate from the reply, possibly null.
            X509Certificate cert = res.getCert();
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            map.put("encrypt_cert", cert);
            getDeviceIdFromRes(res,map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult genP10(String certDN, String label, String keyType, String p10Type, String usage) {
        try {
            // The sign agent produces the request; genKeyPairResult turns the reply into the
            // strings under p10.
            NSMessage res = initSign().genP10(certDN, label, keyType, p10Type, usage);
            String[] p10Result = NetSignAgentUtil.genKeyPairResult(res);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            map.put("p10", p10Result);
            getDeviceIdFromRes(res,map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    /**
     * Only null or an empty String counts; calls with a String resolve here, so " " is not empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if ((o instanceof String) && (((String) o).length() == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(byte[] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    private static boolean isEmpty(String[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * Only the outer array is checked; rows may still be null.
     */
    public static boolean isEmpty(String[][] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(byte[][] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置DeviceId
     */
    private static void getDeviceIdFromRes(NSMessage res, Map map){
        // device_id is added only when the reply has one, so results without it lack the key
        // rather than holding null.
        if(res.getDeviceId() != null){
            map.put("device_id",res.getDeviceId());
        }
    }

    /**
     * Message texts also written as literals by the older methods.
     */
    public interface ErrMsg {
        String PLAINTEXT_NULL = "The plaintext is null";
        String CERT_NULL = "parsing certificate failure from sPublickey";
        String ENCTEXT_NULL = "The cipherText is null";
        String RETURN_NULL = "The return result of the server is empty";
    }

    /**
     * SUCCESS and ERROR used by the newer methods; older ones write 0 and -1 directly.
     */
    public interface ReturnCode {
        int SUCCESS = 0;
        int ERROR = -1;
    }

    public interface SymmetricAlg {
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";

    }

    /**
     * Dashed and undashed SHA spellings both appear; the CUPNCP methods map "SHA-256" to SHA256
     * themselves.
     */
    public interface DigestAlg {
        String SHA1 = "SHA1";
        String SHA256 = "SHA256";
        String SHA_256 = "SHA-256";
        String SHA_384 = "SHA-384";
        String SHA_512 = "SHA-512";
        String SHA224 = "SHA224";
        String SHA384 = "SHA384";
        String SHA512 = "SHA512";
        String SM3 = "SM3";
        String MD5 = "MD5";
    }
}
