/*
 * Gives callers status codes instead of exceptions for requests to a signing server. Nearly every
 * method sets returnCode to 1 and forwards its arguments to the AgentImpl built in the
 * constructor. On a NetSignAgentException it stores the exception's code and message and returns
 * null, false, 0 or an empty array. openSignServer must run first: it hashes the password into
 * pwd, probes the host and registers a service on the CommunitorManager that AgentImpl was built
 * with. Signing, certificate-writing and several message-format calls send pwd. A few methods
 * chain these wrappers, such as looking up a certificate before building an envelope.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.RadomNumber;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;
import cn.com.brivotia.netsign.pool.Poolable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Abstract base that implements Poolable; subclasses expose these protected operations. All status
 * lives in instance fields, so returnCode and errMsg describe the latest call made on this object.
 * Two threads sharing one agent would overwrite each other's results, so read them on the same
 * thread right after the call.
 */
public abstract class BasePbcAgent2G implements Poolable
{
  /**
   * Is 1 after a wrapper's call succeeds. Otherwise it holds the code from NetSignAgentException
   * or from a local check: -1025 from openSignServer's host and port checks, -1026 from the CUPBCP
   * argument checks, -1050 from makeRandom. makeRandom on success and sendMsg leave an earlier
   * value in place.
   */
  protected int returnCode;
  /**
   * Created in the constructor and handed to AgentImpl. openConnection adds a service to it and
   * closeSignServer calls closeCommunitor on it.
   */
  protected CommunitorManager cm;
  public boolean isDebug = false;
  private static Date now = new Date();
  private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * SHA-1 digest (20 bytes) of the password's GBK bytes, set by openSignServer and null until
   * then. Sign, upload, delete and several message-format wrappers send it with each request.
   * Opening another server overwrites it, so later calls carry the last password hashed.
   */
  private byte[] pwd;
  private String ip;
  private int port;
  /**
   * Holds only the probe socket from openConnection, which that method closes again before
   * returning, so no request travels over it.
   */
  private Socket connection;
  /**
   * Milliseconds; 60000 is one minute. It is used for the probe's connect and read timeouts and
   * copied into each NSPSService that openConnection registers, so changing it affects only
   * servers opened afterwards.
   */
  protected int timeout = 60000;

  protected String errMsg;
  /**
   * Filled from the out-list of either decWLEnvelopeAndEncPin overload, or directly through setIv.
   * It keeps its old value when such a call leaves that list empty.
   */
  private String iv;
  protected String encoding = null;

  /**
   * Returns false for every argument, including this object itself, so through this method no
   * agent matches another nor itself.
   */
  @Override
  public boolean equals(Poolable p)
  {
    return false;
  }

  /**
   * Does nothing with paras; the server is set up only through openSignServer.
   */
  @Override
  public void init(Object paras) throws Exception
  {

  }

  /**
   * Empty; server resources are released only by closeSignServer.
   */
  @Override
  public void destory() throws Exception
  {
  }

  /**
   * Passes true to CommunitorManager, the same value the flag constructor receives as
   * usingSingleServiceList. AgentImpl is built over that same manager instance, so services that
   * openConnection adds later sit on the object impl holds.
   */
  public BasePbcAgent2G()
  {
    cm = new CommunitorManager(true);
    impl = new AgentImpl(cm);
  }

  /**
   * Lets the caller choose the usingSingleServiceList flag; otherwise it matches the no-argument
   * constructor, including the shared manager for impl.
   */
  public BasePbcAgent2G(boolean usingSingleServiceList)
  {
    cm = new CommunitorManager(usingSingleServiceList);
    impl = new AgentImpl(cm);
  }

  /**
   * Assigned once in either constructor and never replaced; every delegating method reaches the
   * server through it.
   */
  private AgentImpl impl;

  /**
   * Closes the probe socket if one was ever made, ignoring any error since openConnection normally
   * closed it already. It then calls closeCommunitor on cm. Always returns true, whatever either
   * step did.
   */
  protected boolean closeSignServer()
  {
    AgentBasic.logString("closeSignServer{}");
    try {
      if (this.connection != null) {
        this.connection.close();
      }
    } catch (Exception ignored)
    {
    }
    this.cm.closeCommunitor();
    return true;
  }

  /**
   * Validates before storing anything. A null or empty ip or a negative port sets -1025 and
   * returns false, leaving ip, port and pwd unchanged. Port 0 passes here; a port above 65535
   * passes too but makes the InetSocketAddress in openConnection throw, which turns into false. A
   * null password or a failed digest is caught below and returns false without touching
   * returnCode. The log line holds host and port only.
   */
  protected boolean openSignServer(String ip, int port, String password)
  {
    AgentBasic.logString("openSignServer{ip:" + ip + ";port:" + port + "}");
    if ((ip == null) || ("".equals(ip)) || (port < 0)) {
      this.returnCode = -1025;
      return false;
    }
    this.ip = ip;
    this.port = port;
    try {
      // SHA1 is a standard MessageDigest name, and GBK must be available in the JVM or the catch
      // returns false. The 20-byte digest, not the password text, is what later requests carry.
      MessageDigest md = MessageDigest.getInstance("SHA1");
      this.pwd = md.digest(password.getBytes("GBK"));
    } catch (Exception e) {
      AgentBasic.logException(e);
      return false;
    }
    // The result comes from openConnection's probe alone; the service is registered there even
    // when the probe fails.
    return openConnection();
  }

  /**
   * Accepts comma-separated lists and opens each server in order, returning one result per host.
   * Example: ip "hostA,hostB", port "8000,8001" and password "p1,p2" give two calls, (hostA, 8000,
   * p1) then (hostB, 8001, p2), and a two-element array. Each call overwrites ip, port and pwd, so
   * later sign calls use p2. Any host that passes validation and hashing adds a service, even if
   * its probe fails.
   */
  protected boolean[] openSignServer(String ip, String port, String password) {
    AgentBasic.logString("openSignServer{ip:" + ip + ";port:" + port + "}");
    // Empty host or port lists are rejected as a whole with -1025 and a one-element false array,
    // before any server is touched.
    if ((ip == null) || ("".equals(ip))) {
      this.returnCode = -1025;
      return new boolean[] { false };
    }if ((port == null) || ("".equals(port))) {
      this.returnCode = -1025;
      return new boolean[] { false };
    }
    // No comma in ip means a single server: the port must parse as an int, or Integer.parseInt
    // throws NumberFormatException to the caller. The password goes through unsplit, so a comma in
    // it stays part of that password.
    if (ip.indexOf(",") < 0) {
      boolean result = openSignServer(ip, Integer.parseInt(port), password);
      return new boolean[] { result };
    }
    // The three lists are matched by index, and ips decides the count, so ports and passwords need
    // at least as many entries and any extra entries in them are ignored. In this branch password
    // must be non-null because it is split directly.
    String[] ips = ip.split(",");
    String[] ports = port.split(",");
    String[] passwords = password.split(",");
    boolean[] results = new boolean[ips.length];
    int i = 0; for (int length = ips.length; i < length; i++) {
      boolean result = openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
      results[i] = result;
    }
    return results;
  }

  /**
   * Reads the code left by the most recent call on this instance. Check it after any null or false
   * result: a false verify with returnCode 1 means impl answered false, not that the call failed.
   */
  public int getReturnCode()
  {
    return this.returnCode;
  }

  /**
   * Holds the message of the last NetSignAgentException. Successful calls do not clear it, so it
   * can still describe an earlier failure until clearErrorMsg runs.
   */
  public String getErrorMsg() {
    return this.errMsg;
  }

  public void clearErrorMsg() {
    this.errMsg = null;
  }

  /**
   * Passes null to impl.serverInfo, while getServerSupportedProcessors passes "all". Both return
   * null on error, with the code and message stored.
   */
  public String getServerInfo() {
    this.returnCode = 1;
    try {
      return this.impl.serverInfo(null);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  public String getServerSupportedProcessors()
  {
    this.returnCode = 1;
    try {
      return this.impl.serverInfo("all");
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Unlike the public getServerInfo, this calls impl.getServerInfo, a different method, with a
   * caller-chosen type string.
   */
  protected String getServerInfo(String type)
  {
    this.returnCode = 1;
    try {
      return this.impl.getServerInfo(type);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Returns nothing, so returnCode and errMsg are the only signs of failure.
   */
  protected void clientDebug(byte[] msg)
  {
    this.returnCode = 1;
    try {
      this.impl.clientDebug(msg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }
  }

  /**
   * false means either impl reported false (returnCode stays 1) or the call threw (returnCode
   * holds the error code).
   */
  protected boolean heartbeat()
  {
    this.returnCode = 1;
    try {
      return this.impl.heartbeat();
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Static pass-throughs to AgentBasic logging, so subclasses and callers can log without an
   * instance.
   */
  public static void logString(String msg)
  {
    AgentBasic.logString(msg);
  }

  public static void logException(Throwable e) {
    AgentBasic.logException(e);
  }

  /**
   * Unlike the other wrappers it neither resets returnCode to 1 nor records errMsg. After a
   * success, returnCode still shows the previous call's outcome; on failure only the code changes.
   * It is public and sends a prebuilt NSMessage through impl.
   */
  public NSMessageOpt sendMsg(NSMessage req) {
    try {
      return this.impl.sendMsg(req);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
    }return null;
  }

  /**
   * Returns the digest as a String from impl, while digest below returns raw bytes; both forward
   * the algorithm name exactly as given.
   */
  protected String messageDigest(byte[] plain, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.messageDigest(plain, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] digest(byte[] plain, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.digest(plain, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * The stream is handed to impl without being read or closed here, so the caller keeps ownership
   * of plainText.
   */
  protected byte[] largeMessageDigest(InputStream plainText, String certDn, String digestAlg)
  {
    this.returnCode = 1;
    try {
      return this.impl.largeMessageDigest(plainText, certDn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Takes no algorithm argument; the SM3DigestWithId overloads below add an identifier and
   * public-key material.
   */
  protected byte[] SM3Digest(byte[] plain)
  {
    this.returnCode = 1;
    try {
      return this.impl.SM3Digest(plain);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Fills in NetSignAgentUtil.DEFAULT_PUID as the id and delegates to the four-argument overload,
   * which sets returnCode itself.
   */
  protected byte[] SM3DigestWithId(byte[] plain, byte[] x, byte[] y)
  {
    return SM3DigestWithId(plain, NetSignAgentUtil.DEFAULT_PUID, x, y);
  }

  protected byte[] SM3DigestWithId(byte[] plain, X509Certificate cert)
  {
    this.returnCode = 1;
    try {
      return this.impl.SM3DigestWithId(plain, cert);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] SM3DigestWithId(byte[] plain, byte[] id, byte[] x, byte[] y)
  {
    this.returnCode = 1;
    try {
      return this.impl.SM3DigestWithId(plain, id, x, y);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Signs under the certificate named by dn and attaches pwd. Before openSignServer has run, pwd
   * is null and is sent as null.
   */
  protected String rawSign(byte[] origBytes, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.rawSign(origBytes, dn, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Adds an explicit digest algorithm; CUPBCPRawSign goes through this overload with its
   * normalised name.
   */
  protected String rawSign(byte[] origBytes, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.rawSign(origBytes, dn, digestAlg, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Takes a digest computed elsewhere instead of the message, with digestAlg naming its algorithm;
   * rawVerifyHash is the matching check.
   */
  protected String rawSignHash(byte[] digest, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.rawSignHash(digest, dn, digestAlg, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * No pwd is sent when verifying. false with returnCode 1 is a completed check that did not
   * match; false with any other code is a failed call.
   */
  protected boolean rawVerify(byte[] origBytes, String signedStr, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.rawVerify(origBytes, signedStr, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.rawVerify(origBytes, signedStr, dn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.rawVerifySimple(origBytes, signedStr, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.rawVerifyHash(digest, signedStr, dn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Sends pwd like rawSign. The two verify methods below return the GenericCertificate from impl,
   * or null on error.
   */
  protected String dettachedSign(byte[] origBytes, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.dettachedSign(origBytes, dn, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected GenericCertificate dettachedVerify(byte[] origBytes, String signedStr) {
    this.returnCode = 1;
    try {
      return this.impl.dettachedVerify(origBytes, signedStr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected GenericCertificate dettachedVerifySimple(byte[] origBytes, String certStr) {
    this.returnCode = 1;
    try {
      return this.impl.dettachedVerifySimple(origBytes, certStr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * standard is forwarded unchanged to impl; this layer neither checks nor maps it, here or in the
   * matching verify.
   */
  protected String unstandardDettachedSign(byte[] origBytes, String dn, String standard) {
    this.returnCode = 1;
    try {
      return this.impl.unstandardDettachedSign(origBytes, dn, standard, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected GenericCertificate unstandardDettachedVerify(byte[] origBytes, String signedStr, String standard) {
    this.returnCode = 1;
    try {
      return this.impl.unstandardDettachedVerify(origBytes, signedStr, standard);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * These three signature methods take a CSRParameters and a useTSA flag instead of a dn, and send
   * no pwd; they differ only in the impl method they call.
   */
  protected String rawSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr)
  {
    this.returnCode = 1;
    try {
      return this.impl.rawSignature(plainText, digestAlg, useTSA, csr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String detachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr)
  {
    this.returnCode = 1;
    try {
      return this.impl.detachedSignature(plainText, digestAlg, useTSA, csr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String attachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr) {
    this.returnCode = 1;
    try {
      return this.impl.attachedSignature(plainText, digestAlg, useTSA, csr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Forwards dn together with csr but, unlike rawSign, no pwd.
   */
  protected String signWithSceneCert(byte[] origBytes, String dn, CSRParameters csr)
  {
    this.returnCode = 1;
    try {
      return this.impl.signWithSceneCert(origBytes, dn, csr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String detachedSignWithEncCert(byte[] origBytes, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.detachedSignWithEncCert(origBytes, dn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected X509Certificate getEncCert(String dn) {
    this.returnCode = 1;
    try {
      return this.impl.getEncCert(dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Returns the raw Map from impl. The bank-code overload below returns an array and is the lookup
   * that makeEnvelope and makeMSEnvelope use.
   */
  protected Map getGenericCertificate()
  {
    this.returnCode = 1;
    try {
      return this.impl.getGenericCertificate();
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected GenericCertificate[] getGenericCertificate(String bankCode) {
    this.returnCode = 1;
    try {
      return this.impl.getGenericCertificate(bankCode);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Sends pwd with the upload. The all-services variant below sends none and returns int[0] on
   * error instead of false.
   */
  protected boolean uploadCert(String bankCode, X509Certificate cert) {
    this.returnCode = 1;
    try {
      return this.impl.uploadCert(bankCode, cert, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * A zero-length array comes back on error, so an empty result needs a returnCode check to tell
   * failure from an empty answer.
   */
  protected int[] uploadCert2AllServices(String bankCode, X509Certificate cert) {
    this.returnCode = 1;
    try {
      return this.impl.uploadCert2AllServices(bankCode, cert);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return new int[0];
  }

  protected boolean checkCertChain(String dn) {
    this.returnCode = 1;
    try {
      return this.impl.checkCertChain(dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean checkCertCRL(String dn) {
    this.returnCode = 1;
    try {
      return this.impl.checkCertCRL(dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Both single-service delete overloads send pwd; the x509 overload names the certificate as well
   * as dn.
   */
  protected boolean deleteCert(String dn) {
    this.returnCode = 1;
    try {
      return this.impl.deleteCert(dn, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean deleteCert(String dn, X509Certificate x509) {
    this.returnCode = 1;
    try {
      return this.impl.deleteCert(dn, x509, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Like uploadCert2AllServices, it sends no pwd and returns an empty array on error.
   */
  protected int[] deleteCertFromAllServices(String dn) {
    this.returnCode = 1;
    try {
      return this.impl.deleteCertFromAllServices(dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return new int[0];
  }

  protected int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
    this.returnCode = 1;
    try {
      return this.impl.deleteCertFromAllServices(dn, x509);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return new int[0];
  }

  /**
   * All five values go to impl unchanged; type is not checked here.
   */
  protected boolean importCert(String keyLabel, byte[] signCertBytes, byte[] encCertBytes, byte[] encPrivateKeyCrypto, String type)
  {
    this.returnCode = 1;
    try {
      return this.impl.importCert(keyLabel, signCertBytes, encCertBytes, encPrivateKeyCrypto, type);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected X509Certificate[] downloadCert(String keyLabel, String usage) {
    this.returnCode = 1;
    try {
      return this.impl.downloadCert(keyLabel, usage);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected X509Certificate applyCFCACert(CSRParameters csr, String keyLabel, boolean isCover) {
    this.returnCode = 1;
    try {
      return this.impl.applyCFCACert(csr, keyLabel, isCover);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Looks up certificates for subject through getGenericCertificate and encrypts to the first one.
   * If the lookup fails it returns null and leaves the lookup's returnCode and errMsg. plainText
   * comes first here but last in the overload below.
   */
  protected String makeEnvelope(byte[] plainText, String subject, String sAlg) {
    GenericCertificate[] certs = getGenericCertificate(subject);
    if (certs != null) {
      return makeEnvelope(certs[0].getCert(), sAlg, plainText);
    }
    return null;
  }

  /**
   * encCert, sAlg and plainText are forwarded to impl in this order, which differs from the
   * argument order of the overload above.
   */
  protected String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText) {
    this.returnCode = 1;
    try {
      return this.impl.makeEnvelope(encCert, sAlg, plainText);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * The signer is given by subject and the recipient by certificate, in that order.
   */
  protected String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg, byte[] plainText) {
    this.returnCode = 1;
    try {
      return this.impl.makeMSEnvelope(signSubject, encCert, digestAlg, sAlg, plainText);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Resolves encSubject to its first certificate and forwards signSubject unchanged; a failed
   * lookup returns null with the lookup's status.
   */
  protected String makeMSEnvelope(byte[] plainText, String signSubject, String encSubject, String digestAlg, String sAlg)
  {
    GenericCertificate[] certs = getGenericCertificate(encSubject);
    if (certs != null) {
      return makeMSEnvelope(signSubject, certs[0].getCert(), digestAlg, sAlg, plainText);
    }
    return null;
  }

  protected Object[] decryptEnvelope(String encText, String subject) {
    this.returnCode = 1;
    try {
      return this.impl.decryptEnvelope(encText, subject);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Passes null for digestAlg to the three-argument overload.
   */
  protected Object[] decryptMSEnvelope(String encText, String subject)
  {
    return decryptMSEnvelope(encText, subject, null);
  }

  protected Object[] decryptMSEnvelope(String encText, String subject, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.decryptMSEnvelope(encText, subject, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] genSymmKey(String sAlg) {
    this.returnCode = 1;
    try {
      return this.impl.genSymmKey(sAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Produces the bytes through RadomNumber rather than impl. A size of 0 or below sets -1050 and
   * returns null; on success returnCode is not touched and keeps the previous call's value.
   */
  protected byte[] makeRandom(int size) {
    if (size <= 0) {
      this.returnCode = -1050;
      return null;
    }
    return RadomNumber.getRandomBytes(size);
  }

  /**
   * Returns 0 on error, and any other value comes from impl unchanged, so read returnCode to tell
   * an error from a real 0.
   */
  protected int checkKeyPair(String dn, byte[] pubKey, byte[] priKey, String alg) {
    this.returnCode = 1;
    try {
      return this.impl.checkKeyPair(dn, pubKey, priKey, alg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return 0;
  }

  protected boolean setWorkingKey(String keyLabel, byte[] key, String keyType, boolean needBackup) {
    this.returnCode = 1;
    try {
      return this.impl.setWorkingKey(keyLabel, key, keyType, needBackup);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Public, unlike most operations here, so callers can create a labelled work key without a
   * subclass.
   */
  public boolean generateWorkKey(String label, String keyType, boolean needBackup)
  {
    this.returnCode = 1;
    try {
      return this.impl.generateWorkKey(label, keyType, needBackup);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * iv is a String here, unlike the byte[] iv of the symmEncrypt and symmDecrypt overloads.
   */
  protected boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeyLabel, String destKeyLabel, String modePadding, String alg, String iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecAndSetSymmkey(cryptoText, decKeyLabel, destKeyLabel, modePadding, alg, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Passes the empty string as iv to the six-argument overload.
   */
  protected boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable, String modAndPadding, String alg)
  {
    return symmDecAndSetSymmkey(cryptoText, decKeylable, destKeyLable, modAndPadding, alg, "");
  }

  /**
   * Parameter order differs from symmDecAndSetSymmkey: modePadding comes before destKeyLabel, and
   * certDN is extra.
   */
  protected boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeyLabel, String modePadding, String destKeyLabel, String certDN, String alg, String iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptAndSetSymmKey(cryptoText, decKeyLabel, modePadding, destKeyLabel, certDN, alg, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Passes the empty string as iv to the seven-argument overload.
   */
  protected boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable, String modAndPadding, String destKeyLable, String certDN, String alg)
  {
    return decryptAndSetSymmKey(cryptoText, decKeylable, modAndPadding, destKeyLable, certDN, alg, "");
  }

  /**
   * Converts hexEncKey with Utils.hexString2ByteArray, then uses the five-argument byte overload,
   * so the iv sent is the empty string.
   */
  protected boolean symmDecAndSetSymmkey(String hexEncKey, String decKeLabel, String destKeyLabel, String modAndPadding, String alg) {
    byte[] encKey = Utils.hexString2ByteArray(hexEncKey);
    return symmDecAndSetSymmkey(encKey, decKeLabel, destKeyLabel, modAndPadding, alg);
  }

  /**
   * There are four symmEncrypt overloads: the key is given by label or by raw bytes, each with or
   * without an iv. The iv forms return byte[][] from impl, the others a single byte[].
   */
  protected byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncrypt(plainText, keyLabel, modAndPadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncrypt(plainText, keyLabel, iv, modAndPadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncrypt(plainText, key, symmetricalAlg, modAndPadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncrypt(plainText, key, iv, symmetricalAlg, modAndPadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Encrypts every element of plainText under one label and iv in one call. On error the whole
   * result is null, so no partial output reaches the caller.
   */
  protected byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding, byte[] iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncryptBatch(plainText, keyLabel, modeAndPadding, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * There are four symmDecrypt overloads, mirroring symmEncrypt: label or raw key, each with or
   * without an iv, all returning a single byte[].
   */
  protected byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modePadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecrypt(cryptoText, keyLabel, modePadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modePadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecrypt(cryptoText, keyLabel, iv, modePadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modePadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecrypt(cryptoText, key, symmetricalAlg, modePadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modePadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecrypt(cryptoText, key, iv, symmetricalAlg, modePadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Returns null for the whole batch on error, as symmEncryptBatch does.
   */
  protected byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modePadding, byte[] iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecryptBatch(cryptoText, keyLabel, modePadding, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Passes raw as false; CUPBCPEncrypt and CUPSTCEncryptWorkingKey reach impl through this
   * overload.
   */
  protected byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
    return asymmEncrypt(plain, modAndPadding, certID, false);
  }

  protected byte[] asymmEncrypt(byte[] plain, String modePadding, String certID, boolean raw)
  {
    this.returnCode = 1;
    try {
      return this.impl.asymmEncrypt(plain, modePadding, certID, raw);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] asymmEncrypt(byte[] plain, String modePadding, PublicKey cert, boolean raw)
  {
    this.returnCode = 1;
    try {
      return this.impl.asymmEncrypt(plain, modePadding, cert, raw);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] asymmDecrypt(byte[] cryptoText, String modePadding, String certID)
  {
    this.returnCode = 1;
    try {
      return this.impl.asymmDecrypt(cryptoText, modePadding, certID);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Three overloads choose the key by dn, by PublicKey or by X509Certificate; decryptWithPublicKey
   * below offers the same three choices.
   */
  protected byte[] encryptWithPublicKey(byte[] plain, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptWithPublicKey(plain, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptWithPublicKey(plain, publicKey);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptWithPublicKey(plain, cert);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] decryptWithPrivateKey(byte[] crypto, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWithPrivateKey(crypto, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] encryptWithPrivateKey(byte[] plain, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptWithPrivateKey(plain, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * certId, alg and group go to impl unchanged; the two-argument overload above sends only dn.
   */
  protected byte[] encryptWithPrivateKey(byte[] plain, String certId, String alg, int group)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptWithPrivateKey(plain, certId, alg, group);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] decryptWithPublicKey(byte[] crypto, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWithPublicKey(crypto, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] decryptWithPublicKey(byte[] crypto, PublicKey publicKey)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWithPublicKey(crypto, publicKey);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] decryptWithPublicKey(byte[] crypto, X509Certificate cert)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWithPublicKey(crypto, cert);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Label form: passes null for symmKey to the full overload.
   */
  protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel, String modePadding, byte[] iv)
  {
    return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, null, modePadding, iv);
  }

  /**
   * Raw-key form: passes null for keyLabel. alg lands in the modePadding position of the full
   * overload.
   */
  protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, byte[] symmKey, String alg, byte[] iv)
  {
    return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, null, symmKey, alg, iv);
  }

  /**
   * Exactly one of keyLabel and symmKey is null when the two overloads above call this; direct
   * callers choose for themselves.
   */
  protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel, byte[] symmKey, String modePadding, byte[] iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, symmKey, modePadding, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Both info arrays are forwarded unchanged; on error the whole result is null.
   */
  protected byte[][] encryptRewrap(byte[][] crypto, String[] srcDecryptInfo, String[] desEncryptInfo)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptRewrap(crypto, srcDecryptInfo, desEncryptInfo);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected byte[][] symm2AsymmEncrypt(byte[][] symmCrypto, String[] srcDecryptInfo, String certId, String alg)
  {
    this.returnCode = 1;
    try {
      return this.impl.symm2AsymmEncrypt(symmCrypto, srcDecryptInfo, certId, alg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected byte[] getSessionKey(String dn, byte[] keyCrypto, String mainKeyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.getSessionKey(dn, keyCrypto, mainKeyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * The two EncKey methods take the symmetric key in encrypted form plus a main key label;
   * encryption returns byte[][], decryption a single byte[].
   */
  protected byte[][] symmEncryptWithEncKey(byte[] plain, byte[] key, byte[] iv, String alg, String mainKeyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmEncryptWithEncKey(plain, key, iv, alg, mainKeyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected byte[] symmDecryptWithEncKey(byte[] crypto, byte[] key, byte[] iv, String alg, String mainKeyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.symmDecryptWithEncKey(crypto, key, iv, alg, mainKeyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * There are three overloads. The two array forms differ in where dn sits and in whether an iv is
   * given. The stream form writes its output to cryptoText, returns a String, and does not close
   * either stream.
   */
  protected String[] makeWangLianEnvelope(byte[][] plainText, String dn, String encAlg)
  {
    this.returnCode = 1;
    try {
      return this.impl.makeWangLianEnvelope(plainText, dn, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.makeWangLianEnvelope(plainText, encAlg, iv, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String makeWangLianEnvelope(InputStream plain, String dn, String encAlg, OutputStream cryptoText)
  {
    this.returnCode = 1;
    try {
      return this.impl.makeWangLianEnvelope(plain, dn, encAlg, cryptoText);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Mirrors the array forms of makeWangLianEnvelope; the stream form below returns nothing, so
   * failure shows only in returnCode.
   */
  protected byte[][] decryptWangLianEnvelope(String[] cryptoText, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWangLianEnvelope(cryptoText, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected byte[][] decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptWangLianEnvelope(cryptoText, algorithm, iv, dn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected void decryptWangLianEnvelope(String envelope, InputStream cryptoText, String dn, OutputStream plainText)
  {
    this.returnCode = 1;
    try {
      this.impl.decryptWangLianEnvelope(envelope, cryptoText, dn, plainText);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }
  }

  /**
   * Signing sends pwd; CUPNCPRawVerify below does not.
   */
  protected String CUPNCPRawSign(byte[] plain, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPNCPRawSign(plain, dn, digestAlg, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPNCPRawVerify(plain, signature, dn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected String[] CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPNCPEncrypt(plain, subject, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPNCPDecrypt(cryptoText, subject, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Checks arguments before any server call: a null plain or an empty certID sets -1026. A null
   * certID passes, because "".equals(null) is false. digestAlg defaults to SHA1 and is
   * upper-cased, so "sm3" becomes "SM3". impl.getCUPBCPPlain builds the bytes to sign, and rawSign
   * signs them with pwd, resetting returnCode to 1 itself.
   */
  protected String CUPBCPRawSign(byte[] plain, String certID, String digestAlg) {
    if ((plain == null) || ("".equals(certID)))
    {
      this.returnCode = -1026;
      return null;
    }
    digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
    byte[] tbs = new byte[0];
    try {
      tbs = this.impl.getCUPBCPPlain(plain, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
      return null;
    }
    return rawSign(tbs, certID, digestAlg);
  }

  /**
   * Applies the same checks as signing, plus a null or empty signature, all giving -1026. The
   * digest name is normalised the same way, so getCUPBCPPlain receives the same algorithm name on
   * both paths.
   */
  protected boolean CUPBCPRawVerify(byte[] plain, String signature, String certID, String digestAlg)
  {
    if ((plain == null) || ("".equals(certID)) || (signature == null) || ("".equals(signature)))
    {
      this.returnCode = -1026;
      return false;
    }
    digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
    byte[] tbs = new byte[0];
    try {
      tbs = this.impl.getCUPBCPPlain(plain, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
      return false;
    }
    return rawVerify(tbs, signature, certID, digestAlg);
  }

  /**
   * Encrypts with "/ECB/PKCS1Padding" and raw false, then Base64-encodes the result. On failure it
   * returns null with asymmEncrypt's code. There is no argument check here, unlike CUPBCPDecrypt.
   */
  protected String CUPBCPEncrypt(byte[] plain, String certID)
  {
    byte[] cipher = asymmEncrypt(plain, "/ECB/PKCS1Padding", certID);
    if (cipher != null) {
      return Base64.encode(cipher);
    }
    return null;
  }

  /**
   * Rejects null or empty text, or an empty certID, with -1026 before Base64-decoding; the mode
   * string is the same one CUPBCPEncrypt uses.
   */
  protected byte[] CUPBCPDecrypt(String cryptoText, String certID)
  {
    if ((cryptoText == null) || (cryptoText.length() == 0) || ("".equals(certID))) {
      this.returnCode = -1026;
      return null;
    }
    return asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);
  }

  /**
   * Per-instance charset, GBK until setCUPSTCEncoding changes it. It is sent only by the
   * CUPSTCEncryptAndSign and CUPSTCDecryptAndVerify overloads; the other CUPSTC calls do not use
   * it.
   */
  private String CUPSTCEncoding = "GBK";

  public void setCUPSTCEncoding(String encoding) {
    this.CUPSTCEncoding = encoding;
  }

  protected String CUPSTCRawSign(byte[] plain, String certID, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCRawSign(plain, certID, digestAlg, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected boolean CUPSTCRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCRawVerify(plain, signature, certID, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected String CUPSTCEncrypt(byte[] plain, String keyType) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCEncrypt(plain, keyType);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] CUPSTCDecrypt(String cryptoText, String keyType) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCDecrypt(cryptoText, keyType);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * keyText.getBytes() uses the JVM default charset, and CUPSTCDecryptWorkingKey rebuilds the
   * String with that default. Non-ASCII key text therefore round-trips only when both sides run
   * with the same default. A null keyText throws NullPointerException here.
   */
  protected String CUPSTCEncryptWorkingKey(String keyText, String certID)
  {
    byte[] plainText = null;
    plainText = keyText.getBytes();
    byte[] enced = asymmEncrypt(plainText, "/ECB/PKCS1Padding", certID);
    if (enced != null) {
      return Base64.encode(enced);
    }
    return null;
  }

  /**
   * Unlike CUPBCPDecrypt, it checks nothing first; cryptoText goes straight to Base64.decode and
   * asymmDecrypt with "/ECB/PKCS1Padding".
   */
  protected String CUPSTCDecryptWorkingKey(String cryptoText, String certID)
  {
    byte[] deced = asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);
    if (deced != null) {
      return new String(deced);
    }
    return null;
  }

  public boolean CUPSTCRenewKey(String keytype) {
    return false;
  }

  protected boolean CUPSTCSetWorkingKey(String key, String keyType) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCSetWorkingKey(key, keyType);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * pwd and CUPSTCEncoding travel with the request. The five-argument overloads further down add a
   * trade key label and a PIN key label.
   */
  protected String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCEncryptAndSign(jsonMessage, encryptCertID, signCertID, this.CUPSTCEncoding, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Unlike most verify calls in this class, this one also sends pwd, and so does its five-argument
   * overload.
   */
  protected String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCDecryptAndVerify(jsonMessage, encryptCertID, signCertID, this.CUPSTCEncoding, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * The three-argument CUPSTC methods add a keyLabel; the two-argument ones leave the key choice
   * to keyType alone.
   */
  protected boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCSetWorkingKey(key, keyType, keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCEncrypt(plain, keyType, keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCDecrypt(cryptoText, keyType, keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCEncryptAndSign(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, this.CUPSTCEncoding, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPSTCDecryptAndVerify(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, this.CUPSTCEncoding, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Static, so setting it changes the charset for every agent instance in the JVM. The CUPCQP
   * EncAndSign and VerifyAndDec calls read it at call time unless setCUPCQPENCODING has set a
   * charset for this agent.
   */
  private static String CUPCQP_ENCODING = "utf-8";

  public static void setCUPCQP_ENCODING(String encoding) {
    CUPCQP_ENCODING = encoding;
  }

  public static String getCUPCQP_ENCODING() {
    return CUPCQP_ENCODING;
  }

  /**
   * This pair sends neither CUPCQPBusiness nor any charset; only CUPCQPEncAndSign,
   * CUPCQPVerifyAndDec and their N variants read those settings.
   */
  protected String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPEncryptAndSign(jsonMessage, encryptCertID, signCertID, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPDecryptAndVerify(jsonMessage, encryptCertID, signCertID);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Defaults to CUPCQPType.CUPCQP_USERSHARE and is sent only by CUPCQPEncAndSign and
   * CUPCQPVerifyAndDec; the N variants omit it.
   */
  private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;

  protected void setCUPCQPBusiness(String CUPCQPBusiness) {
    this.CUPCQPBusiness = CUPCQPBusiness;
  }

  /**
   * Setting it back to null returns this agent to the shared static charset.
   */
  private String CUPCQPENCODING = null;

  protected void setCUPCQPENCODING(String encoding) {
    this.CUPCQPENCODING = encoding;
  }

  /**
   * Example: with setCUPCQPENCODING never called and the static left at "utf-8", the charset sent
   * is "utf-8". After setCUPCQPENCODING("GBK"), this agent sends "GBK" while other agents keep the
   * static value. Signing sends pwd; the verify side below does not.
   */
  protected String CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, this.CUPCQPBusiness, this.CUPCQPENCODING != null ? this.CUPCQPENCODING : CUPCQP_ENCODING, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Uses the same charset choice as CUPCQPEncAndSign but sends no business type.
   */
  protected String CUPCQPEncAndSignN(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPEncAndSignN(jsonMessage, encryptCertID, signCertID, this.CUPCQPENCODING != null ? this.CUPCQPENCODING : CUPCQP_ENCODING, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String CUPCQPVerifyAndDec(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPVerifyAndDec(jsonMessage, encryptCertID, signCertID, this.CUPCQPBusiness, this.CUPCQPENCODING != null ? this.CUPCQPENCODING : CUPCQP_ENCODING);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String CUPCQPVerifyAndDecN(String jsonMessage, String encryptCertID, String signCertID) {
    this.returnCode = 1;
    try {
      return this.impl.CUPCQPVerifyAndDecN(jsonMessage, encryptCertID, signCertID, this.CUPCQPENCODING != null ? this.CUPCQPENCODING : CUPCQP_ENCODING);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Both PBCCRC sign calls send pwd. The verify calls return the PBCCRCAgentResult built by impl,
   * or null on error.
   */
  protected PBCCRCAgentResult PBCCRCDettachedSign(byte[] origBytes, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.PBCCRCDettachedSign(origBytes, dn, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected PBCCRCAgentResult PBCCRCDettachedVerify(byte[] origBytes, String signedStr) {
    this.returnCode = 1;
    try {
      return this.impl.PBCCRCDettachedVerify(origBytes, signedStr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected PBCCRCAgentResult PBCCRCAttachedSign(byte[] origBytes, String dn) {
    this.returnCode = 1;
    try {
      return this.impl.PBCCRCAttachedSign(origBytes, dn, this.pwd);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected PBCCRCAgentResult PBCCRCAttachedVerify(String signedStr) {
    this.returnCode = 1;
    try {
      return this.impl.PBCCRCAttachedVerify(signedStr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * impl may add an Integer to list as an out-parameter. When it does, that value replaces the 1
   * set above, so returnCode can hold a value other than 1 even though ret is returned. Example: a
   * list holding 2 leaves returnCode at 2. The streams are passed through and not closed here.
   */
  protected String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher)
  {
    this.returnCode = 1;
    try {
      List list = new ArrayList(1);
      String[] ret = this.impl.INSDocumentEncrypt(encDN, symmAlg, plain, cipher, list);
      if (list.size() > 0) {
        Integer i = (Integer)list.get(0);
        this.returnCode = i.intValue();
      }
      return ret;
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Returns nothing, so the outcome is known only from returnCode and errMsg.
   */
  protected void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher, OutputStream plain)
  {
    this.returnCode = 1;
    try {
      this.impl.INSDocumentDecrypt(encDN, symmAlg, cipher, plain);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }
  }

  /**
   * Uses the same out-list rule as INSDocumentEncrypt to set returnCode after a completed call.
   */
  protected String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg, OutputStream finalCipher)
  {
    this.returnCode = 1;
    try {
      List list = new ArrayList(1);
      String[] ret = this.impl.INSDocumentReWrap(decDN, decSymmAlg, cipher, encDN, encSymmAlg, finalCipher, list);
      if (list.size() > 0) {
        Integer i = (Integer)list.get(0);
        this.returnCode = i.intValue();
      }
      return ret;
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] CIBCNCCPinBlock2Pin(byte[] pinBlockCrypto, String accountNum, String keyLabel, String modeAndPadding, byte[] iv)
  {
    this.returnCode = 1;
    try {
      return this.impl.CIBCNCCPinBlock2Pin(pinBlockCrypto, accountNum, keyLabel, modeAndPadding, iv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg) {
    this.returnCode = 1;
    try {
      return this.impl.makePCACEnvelope(plainText, dn, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) {
    this.returnCode = 1;
    try {
      return this.impl.decryptPCACEnvelope(cryptoText, dn, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * certNo is forwarded beside dn, and no pwd is sent; jsonSignedVerify takes the signed JSON and
   * the same dn and digestAlg.
   */
  protected String jsonSign(String json, String dn, String digestAlg, String certNo) {
    this.returnCode = 1;
    try {
      return this.impl.jsonSign(json, dn, digestAlg, certNo);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected boolean jsonSignedVerify(String signedJson, String dn, String digestAlg) {
    this.returnCode = 1;
    try {
      return this.impl.jsonSignedVerify(signedJson, dn, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * isCover is forwarded unchanged; the result is the String array from impl, or null on error.
   */
  protected String[] KPLGenP10(String certDN, String keyLabel, String keyType, boolean isCover)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLGenP10(certDN, keyLabel, keyType, isCover);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected boolean KPLImportCert(String keyLabel, String cert)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLImportCert(keyLabel, cert);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected GenericCertificate[] KPLExportCertSubjects()
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLExportCertSubjects();
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] KPLCountCRL(String trustField)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLCountCRL(trustField);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Returns null on error, not an empty array, unlike the all-services upload and delete methods.
   */
  protected int[] KPLCountKeyPairsAndCerts()
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLCountKeyPairsAndCerts();
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] KPLRawSign(byte[] origBytes, String keyLabel, String digestAlg)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLRawSign(origBytes, keyLabel, digestAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Delegates with verifyCRL set to true.
   */
  protected boolean KPLRawVerify(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg)
  {
    return KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel, digestAlg, true);
  }

  protected String[] KPLCheckSymmKeySynStatus(String keyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLCheckSymmKeySynStatus(keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] KPLCheckAsymmKeySynStatus(String keyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLCheckAsymmKeySynStatus(keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] KPLCheckPBCRawCertSynStatus(String bankCode) {
    this.returnCode = 1;
    try {
      return this.impl.KPLCheckPBCRawCertSynStatus(bankCode);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] KPLCheckResourceSynStatus(String primaryKey, int resourceType) {
    this.returnCode = 1;
    try {
      return this.impl.KPLCheckResourceSynStatus(primaryKey, resourceType);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected GenericCertificate[] KPLExportPBCRawCertSubjects()
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLExportPBCRawCertSubjects();
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected boolean KPLDeleteKeyPair(String keyLabel)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLDeleteKeyPair(keyLabel);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * verifyCRL is forwarded as given; KPLRawVerify always passes true.
   */
  protected boolean KPLRawVerifyWithoutCRL(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg, boolean verifyCRL)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel, digestAlg, verifyCRL);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  protected boolean KPLPushResource(String resourcePrimaryKey, int resourceType)
  {
    this.returnCode = 1;
    try {
      return this.impl.KPLPushResource(resourcePrimaryKey, resourceType);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Fills subjectOid, certType, symmAlg, templateID and operatorId with null before calling the
   * full overload.
   */
  protected byte[][] HLJCAApplyCert(String keyLabel, String subject, boolean isCover, String endDate, List certExtend, List userExtend)
  {
    return HLJCAApplyCert(keyLabel, subject, null, null, isCover, endDate, null, null, null, certExtend, userExtend);
  }

  protected byte[][] HLJCAApplyCert(String keyLabel, String subject, String subjectOid, String certType, boolean isCover, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend)
  {
    this.returnCode = 1;
    try {
      return this.impl.HLJCAApplyCert(keyLabel, subject, subjectOid, certType, isCover, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected boolean HLJCARevokeCert(String certId, Integer revokeReason, boolean isDelete)
  {
    this.returnCode = 1;
    try {
      return this.impl.HLJCARevokeCert(certId, revokeReason, isDelete);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return false;
  }

  /**
   * Fills subjectOid, algorithm, symmAlg, templateID and operatorId with null. The parameter order
   * changes between the two overloads: here certId is second and endDate comes before updateType,
   * while the full overload puts certId fourth and updateType before endDate.
   */
  protected byte[][] HLJCAUpdateCert(String subject, String certId, String endDate, Integer updateType, List certExtend, List userExtend)
  {
    return HLJCAUpdateCert(subject, null, null, certId, updateType, endDate, null, null, null, certExtend, userExtend);
  }

  protected byte[][] HLJCAUpdateCert(String subject, String subjectOid, String algorithm, String certId, Integer updateType, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend)
  {
    this.returnCode = 1;
    try {
      return this.impl.HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Calls encryptDraftMap in "enc" mode with no check code; checkDraft below sends the same map
   * call in "chk" mode.
   */
  protected String encryptDraft(String bankId, Map draft) {
    this.returnCode = 1;
    try {
      return this.impl.encryptDraftMap(bankId, "enc", draft, null);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Ignores impl's return value and decides from returnCode. Because it starts at 1, the result is
   * true unless a NetSignAgentException stored a negative code. Example: a code of -1026 gives
   * false, while an exception carrying a non-negative code would still give true.
   */
  protected boolean checkDraft(String bankId, Map enced, String checkCode)
  {
    this.returnCode = 1;
    try {
      this.impl.encryptDraftMap(bankId, "chk", enced, checkCode);
    }
    catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }
    int code = getReturnCode();
    if (code < 0)
      return false;
    return true;
  }

  protected String encryptDraft(String strategyId, String businessType, String date, String serialNo, String amount, String SendNode, String receivedNode, String otherInfo)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptDraft(strategyId, "enc", businessType, date, serialNo, amount, SendNode, receivedNode, otherInfo, null);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Uses the same decision rule as the map form, with the draft given as separate fields and "chk"
   * mode.
   */
  protected boolean checkDraft(String strategyId, String businessType, String date, String serialNo, String amount, String SendNode, String receivedNode, String otherInfo, String checkCode)
  {
    this.returnCode = 1;
    try {
      this.impl.encryptDraft(strategyId, "chk", businessType, date, serialNo, amount, SendNode, receivedNode, otherInfo, checkCode);
    }
    catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }
    int code = getReturnCode();
    if (code < 0) {
      return false;
    }
    return true;
  }

  /**
   * Parameter order differs between the pair: encPin takes cardNum second, while decPin takes it
   * last after keyLabel and modAndPadding.
   */
  protected byte[] encPin(byte[] pin, String cardNum, String keyLabel, String modAndPadding)
  {
    this.returnCode = 1;
    try {
      return this.impl.encPin(pin, cardNum, keyLabel, modAndPadding);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] decPin(byte[] cryptoText, String keyLabel, String modAndPadding, String cardNum)
  {
    this.returnCode = 1;
    try {
      return this.impl.decPin(cryptoText, keyLabel, modAndPadding, cardNum);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig)
  {
    this.returnCode = 1;
    try {
      return this.impl.pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  public String getIv()
  {
    return this.iv;
  }

  public void setIv(String iv) {
    this.iv = iv;
  }

  /**
   * ret is an out-list. If impl fills it, its first element is stored through setIv, so the caller
   * reads it with getIv after the call. If it stays empty, iv keeps its earlier value.
   */
  protected String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel, String modAndPadding, String iv)
  {
    this.returnCode = 1;
    try {
      List ret = new ArrayList(2);
      String[] dec = this.impl.decWLEnvelopeAndEncPin(cryptoText, decDN, cardNum, newCardNum, keyLabel, modAndPadding, iv, ret);
      if (ret.size() > 0) {
        setIv((String)ret.get(0));
      }
      return dec;
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String cardNum, String newCardNum, String encDN, String encAlg)
  {
    this.returnCode = 1;
    try {
      return this.impl.reWrapWLEnvelope(cryptoText, decDN, cardNum, newCardNum, encDN, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * This overload takes account pairs and a pinBlockLength; the one below takes card numbers and
   * no length.
   */
  protected String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modAndPadding, String iv, String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength)
  {
    this.returnCode = 1;
    try {
      return this.impl.decPinAndMakeWLEnvelope(crypto, keyLabel, modAndPadding, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel, String modAndPadding, String iv, String cardNum, String newCardNum, String dn, String encAlg)
  {
    this.returnCode = 1;
    try {
      return this.impl.decPinAndMakeWLEnvelope(cryptoText, keyLabel, modAndPadding, iv, cardNum, newCardNum, dn, encAlg);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * This overload takes account pairs and a pinBlockLength, and uses the same iv out-list rule as
   * the card-number overload.
   */
  protected String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength)
  {
    this.returnCode = 1;
    try {
      List ret = new ArrayList(2);
      String[] dec = this.impl.decWLEnvelopeAndEncPin(envelope, decDN, fromAccount, toAccount, keyLabel, modePadding, iv, pinBlockLength, ret);
      if (ret.size() > 0) {
        setIv((String)ret.get(0));
      }
      return dec;
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * noPaddingSecret and paddingSecret are passed separately, along with separate mode and iv
   * settings for the PIN and for the envelope.
   */
  protected String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn)
  {
    this.returnCode = 1;
    try {
      return this.impl.makeSpecialWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (String[][])null;
  }

  protected byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptSpecialWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime)
  {
    this.returnCode = 1;
    try {
      return this.impl.TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected String TJBHBDecryptEnvelope(String certId, String keyCrypto, String crypto, String envelopeAlg, byte[] envelopeIv)
  {
    this.returnCode = 1;
    try {
      return this.impl.TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  /**
   * Takes the same arguments as makeSpecialWLEnvelope, except that pinCrypto is a byte[][].
   */
  protected String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn)
  {
    this.returnCode = 1;
    try {
      return this.impl.makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (String[][])null;
  }

  protected byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptCUPFacePayWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  protected String[] encryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv, byte[][] secret, byte[][] pinBlockCrypto, byte[][] cupPinBlockCrypto, String encCupPinBlockDn, String[] decPinBlockConfig)
  {
    this.returnCode = 1;
    try {
      return this.impl.encryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, secret, pinBlockCrypto, cupPinBlockCrypto, encCupPinBlockDn, decPinBlockConfig);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[][] decryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv, String ek, String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto, String decCupPinBlockDn, String[] encPinBlockConfig)
  {
    this.returnCode = 1;
    try {
      return this.impl.decryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, ek, crypto, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, encPinBlockConfig);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Encryption takes one certId for the whole SensitiveInformation array, and decryption also
   * needs keyCrypto; both return null on error.
   */
  protected String[] CUPMultiEnvelopeEncrypt(String certId, SensitiveInformation[] siArr)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPMultiEnvelopeEncrypt(certId, siArr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return null;
  }

  protected byte[][] CUPMultiEnvelopeDecrypt(String certId, String keyCrypto, SensitiveInformation[] siArr)
  {
    this.returnCode = 1;
    try {
      return this.impl.CUPMultiEnvelopeDecrypt(certId, keyCrypto, siArr);
    } catch (NetSignAgentException e) {
      this.returnCode = e.getErrorCode();
      this.errMsg = e.getMessage();
    }return (byte[][])null;
  }

  /**
   * Static and package-private, so one setting covers every agent in the JVM. When it is false,
   * openConnection skips the probe, always reports true and still registers the service.
   */
  static boolean checkIPAddress = true;

  private static final String PROVIDER_INFOSEC = "INFOSEC";

  static {
    // Runs once when the class loads. It registers InfosecProvider with java.security.Security
    // only if no provider named INFOSEC exists, so a second registration is not added; addProvider
    // places it after the providers already installed.
    if (Security.getProvider("INFOSEC") == null)
      Security.addProvider(new InfosecProvider());
  }

  /**
   * Registers a new NSPSService with ip, port, timeout and pwd on every call, whatever the probe
   * result, so the return value reports only reachability. Calling openSignServer twice for the
   * same host adds two services.
   */
  private boolean openConnection()
  {
    AgentBasic.logString("openConnection{}");
    boolean connectionok = true;
    // probe the server once; the probe socket is closed again right away
    if (checkIPAddress)
      try {
        InetSocketAddress ia = new InetSocketAddress(this.ip, this.port);

        // Each probe creates a new Socket, replacing the reference to any earlier one.
        this.connection = new Socket();
        this.connection.connect(ia, this.timeout);

        this.connection.setTcpNoDelay(true);
        this.connection.setSoTimeout(this.timeout);
        // SO_LINGER on with a zero timeout makes the close in the finally block reset the
        // connection instead of waiting to send remaining data.
        this.connection.setSoLinger(true, 0);
      } catch (Exception e) {
        AgentBasic.logException(e);
        connectionok = false;
      } finally {
        // If InetSocketAddress throws before the Socket is created, connection is null or still
        // the earlier socket; the ignored catch absorbs the resulting exception.
        try {
          this.connection.close();
        } catch (Exception ignored) {
        }
      }
    NSPSService s = new NSPSService();
    s.setIp(this.ip); s.setPort(this.port);
    s.setTimeout(this.timeout);
    s.setApiPasswd(this.pwd);
    this.cm.addService(s);
    return connectionok;
  }
}
