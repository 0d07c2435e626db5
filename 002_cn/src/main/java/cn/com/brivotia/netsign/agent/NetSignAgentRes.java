/*
 * Holds the agent's process-wide settings in static fields. They are loaded once, either from a
 * resource bundle (the one passed in, or the "netsignagent" bundle) or from a NetSignService's
 * host, port, pool size and timeout. Bundle initialization first reads the connection settings and
 * registers one NSService per configured server in a new CommunitorManager on NetSignAgent.cm,
 * then may start an AutoGC, then reads client id, communication mode, compression, encoding and
 * the remaining options. When the communication mode is 0, it loads a server certificate and
 * derives a session key, its hash and its RSA-encrypted form. Static getters and setters expose
 * each value, and the static initializer seeds three of them from system properties that matching
 * bundle keys later override.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class NetSignAgentRes {
  /**
   * Bundle that every init helper reads; it is set only while it is still null, so a retry after a
   * failed initialize reuses the first bundle.
   */
  private static ResourceBundle resBundle = null;
  /**
   * Shared guard for both initialize overloads and the public initConnections; once it is true,
   * each of them returns without doing anything.
   */
  static boolean hasDone = false;
  /**
   * Mode 0 means key-encrypted communication, filled by initSecKey or setEncryptMode; any other
   * value skips key setup.
   */
  private static int communicateMode = 1;

  
	private static boolean zipMode = false;

  
  /**
   * Held in bytes, while config and setZipMode give kilobytes, e.g. MinZipSize=4 becomes 4096; it
   * stays 200 unless ZipMode is true or setZipMode gets a size above 1.
   */
  private static int minZipSize = 200;

  
  /**
   * secKey, keyHash and encSecKey are always assigned together, by initSecKey or setEncryptMode.
   */
  private static byte[] secKey = null;

  
  private static byte[] keyHash = null;

  
  private static byte[] encSecKey = null;

  
  private static String clientId = null;

  
  /**
   * Counter behind getSeq; only getSeq changes it.
   */
  private static int seq = 0;

  
  private static String encoding;

  
  private static int orderDN = 0;

  
  private static int snmode = 1;

  /**
   * 连接模式:集中模式
   */
  public static final int CONNECTION_MODE_CONCENTRATE = 1;
  /**
   * 连接模式:哈希模式
   */
  public static final int CONNECTION_MODE_HASH = 2;
  /**
   * 连接模式:顺序模式
   */
  public static final int CONNECTION_MODE_ORDER = 3;
  /**
   * 连接模式:轮询模式
   */
  public static final int CONNECTION_MODE_POLLING = 4;
  /**
   * A configured value of 0 or below is replaced by CONNECTION_MODE_ORDER in initConnectionMode.
   */
  private static int connectionMode = CONNECTION_MODE_CONCENTRATE;

  private static boolean autoTest = false;
  private static long testInterval = 30 * 1000;
  private static boolean logConnection = false;
  private static boolean poolFlag = false;
  private static int maxPoolSize = 20;
  private static int retryTimes = 1;
  private static int retryInterval = 500;
  /**
   * encLock and maxWorkingThread are also the fallbacks that initEncryptLock and
   * initMaxParallelThread return when their keys are missing or not numbers.
   */
  private static int encLock = 8;
  private static int maxWorkingThread = -1;

  static {
	  // Runs once at class load, so these system properties count only if they are set before the
	  // class is first used.
	  initNewConnectionParameters();
  }

  /**
   * Parse failures keep the previous value silently; for isautotest only the exact text "yes"
   * enables it, and any other present value disables it.
   */
  public static void initNewConnectionParameters(){
	  String value = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.interval");
	  if(value!=null){
		  try{
			  testInterval = Long.parseLong(value);
		  }catch(Exception ex){
		  }
	  }

	  value = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.isautotest");
	  if(value!=null){
		  autoTest = value.equals("yes")?true:false;
	  }

	  value = System.getProperty("cn.com.brivotia.netsign.agent.connection.mode");
	  if(value!=null){
		  try{
			  connectionMode = Integer.parseInt(value);
		  }catch(Exception ex){
		  }
	  }
  }
  
  /**
   * The order matters: resBundle must be set before initConnections because every helper reads it.
   * Missing required keys (ServerIP, ServerPort, CommunicateMode, ZipMode, MinZipSize when
   * zipping, ServerEncCert in mode 0) throw NetSignAgentException before hasDone is set, leaving
   * the agent uninitialized.
   */
  static synchronized void initialize(ResourceBundle res) throws
      NetSignAgentException {
	  if(!hasDone){
			System.out.println("NetSignServerAPI initialize start...");
	    if (resBundle == null) {
	      resBundle = getResourceBundle(res);
	    }

	    //初始化网络连接池
	    initConnections();

	    // initPooledFlag was already called in initConnections; here its raw string is compared
	    // case-sensitively, while poolFlag itself was set with Boolean.valueOf, which ignores
	    // case.
	    if (initPooledFlag().equals("true")) { //连接池模式
	    	if(initHeartBeat()){
	    		int t = APIToServer.timeout == 0 ? 10 * 1000 : APIToServer.timeout / 2;
	    	}
	    }

	    //初始化连接池回收器
	    long gc = initGC();
	    // A missing or unparsable "gc" key yields 60, so a collector starts unless gc is set to 0
	    // explicitly.
	    if (gc != 0) {
	      AutoGC tgc = new AutoGC(gc);
	      tgc.start();
	    }

	    //clientId
	    clientId = initClientId();

	    //通讯模式
	    communicateMode = initCommunicateMode();

	    //压缩模式
	    zipMode = initZipMode();
	    if (zipMode) {
	      //压缩模式  压缩的最小源大小
	      minZipSize = initMinZipSize();
	    }

	    if (communicateMode == 0) { //密钥通讯
	      initSecKey();
	    }

	    // Without an "encoding" key, a value stored earlier through setEncoding is kept; if both
	    // are empty, ExtendedConfig gets GBK while the encoding field stays null or empty.
	    encoding = initEncoding() == null || "".equals(initEncoding()) ?
	        encoding : initEncoding();
	    if (encoding == null || "".equals(encoding)) {
	      ExtendedConfig.setEncoding("GBK");
	    } else {
	      ExtendedConfig.setEncoding(encoding);
	    }

	    orderDN = initOrderDN();
	    snmode = initSNMode();
	    // hasDone is set before the last two reads, which cannot throw because both helpers catch
	    // every exception.
	    hasDone = true;
	    
	    encLock = initEncryptLock();
	    maxWorkingThread = initMaxParallelThread();
			System.out.println("NetSignServerAPI initialize finished...");
	  }
  }
  
  public static void setMaxWorkingThread(int count){
	  maxWorkingThread = count;
  }
  
  public static int getMaxParallelThread(){
		  return maxWorkingThread;
  }
  
  public static int getEncLock(){
	  return encLock;
  }
  
	/**
	 * Falls back to the current maxWorkingThread (initially -1) when "maxparallelthread" is
	 * missing or not an integer.
	 */
	static int initMaxParallelThread(){
		int result = maxWorkingThread;
	    try {
	      String tmp = resBundle.getString("maxparallelthread");
	      result = Integer.parseInt(tmp);
	    }
	    catch (Exception ex) {
	    }
	    return result;
	}
	
	static int initEncryptLock(){
		int result = encLock;
	    try {
	      String tmp = resBundle.getString("encryptlock");
	      result = Integer.parseInt(tmp);
	    }
	    catch (Exception ex) {
	    }
	    return result;
	}

  /**
   * Sets up only the connection layer, through the public initConnections, which also sets
   * hasDone; client id, modes and encoding keep their defaults or setter values.
   */
  static synchronized void initialize(NetSignService service) throws
      NetSignAgentException {
    if (!hasDone) {
  		System.out.println("NetSignServerAPI initialize start...");
      //初始化网络连接池
      initConnections(service.getHost(), service.getPort(),
                      service.getPoolSize(), service.getTimeout());
      hasDone = true;
      System.out.println("NetSignServerAPI initialize finished...");
    }

  }

  /**
   * Required key; a comma-separated list gives several servers.
   */
  private static String initServerIP() throws NetSignAgentException {
    try {
      return resBundle.getString("ServerIP").trim();
    }
    catch (MissingResourceException ex) {
      throw new NetSignAgentException("ServerIP can not be null");
    }
  }
  /**
   * Any failure, including a missing key, yields the default "30000".
   */
  private static String initTimeout() throws NetSignAgentException {
     try {
       return resBundle.getString("Timeout").trim();
     }
     catch (Exception ex) {
       return "30000";
     }
   }

  private static String initConnectTimeout() throws NetSignAgentException {
	     try {
	       return resBundle.getString("ConnectTimeout").trim();
	     }
	     catch (Exception ex) {
	       return "30000";
	     }
	   }

  /**
   * Required key; it may list one port per server, or fewer ports, in which case the last one is
   * reused.
   */
  private static String initServerPort() throws NetSignAgentException {
    try {
      return resBundle.getString("ServerPort").trim();
    }
    catch (MissingResourceException missEx) {
      throw new NetSignAgentException("ServerPort can not be null");
    }
  }

  /**
   * Required integer; missing and non-numeric values become distinct NetSignAgentException
   * messages.
   */
  private static int initCommunicateMode() throws NetSignAgentException {
    try {
      return Integer.parseInt(resBundle.getString("CommunicateMode").trim());
    }
    catch (MissingResourceException missEx) {
      throw new NetSignAgentException("CommunicateMode can not be null");
    }
    catch (NumberFormatException numEx) {
      throw new NetSignAgentException("Invalid CommunicateMode value");
    }
  }

  /**
   * Also sets maxPoolSize as a side effect; a missing key gives 20, while a non-numeric value
   * escapes as NumberFormatException.
   */
  private static String initMaxConnections() throws NetSignAgentException {
    String max = "20";
    try {
      max = resBundle.getString("MaxConnections").trim();
      maxPoolSize = Integer.parseInt(max);
    }
    catch (MissingResourceException missEx) {
      max = "20";
      maxPoolSize = 20;
    }
    return max;
  }

  /**
   * Boolean.valueOf yields true only for "true" in any case, so any other present text disables
   * compression.
   */
  private static boolean initZipMode() throws NetSignAgentException {
    try {
      return Boolean.valueOf(resBundle.getString("ZipMode").trim()).
          booleanValue();
    }
    catch (MissingResourceException missEx) {
      throw new NetSignAgentException("ZipMode can not be null");
    }
  }

  private static int initMinZipSize() throws NetSignAgentException {
    try {
      return 1024 *
          Integer.parseInt(resBundle.getString("MinZipSize").trim());
    }
    catch (MissingResourceException missEx) {
      throw new NetSignAgentException("MinZipSize can not be null");
    }
    catch (NumberFormatException numEx) {
      throw new NetSignAgentException("Invalid MinZipSize value");
    }
  }

  /**
   * Parses the X.509 certificate at ServerEncCert with the "INFOSEC" provider, generates a 128-bit
   * RC4 key, hashes it with SHA1 and encrypts it with the certificate's RSA public key; the stream
   * is closed in finally on every path.
   */
  private static void initSecKey() throws NetSignAgentException {
    String certFile = null;
    FileInputStream in = null;
    try {
      certFile = resBundle.getString("ServerEncCert").trim();
    }
    catch (MissingResourceException missEx) {
      throw new NetSignAgentException("ServerEncCert can not be null");
    }
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509",
          "INFOSEC");

      in = new FileInputStream(certFile);
System.out.println("comm cert:"+certFile+ " length:"+in.available());
      X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
      secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
      keyHash = SoftCryptoImpl.hash("SHA1", secKey);
      encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(),
          secKey);
    }
    catch (FileNotFoundException fileEx) {
      throw new NetSignAgentException("Can not found cert file: " + certFile);
    }
    catch (Exception ex) {
      ConsoleLogger.logException(ex);
      throw new NetSignAgentException("Generate SecKey Error: " +
                                      ex.getMessage());
    }
    finally {
    	try{
    		if(in!=null){in.close();}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
  }

  /**
   * ClientID is optional, and a missing key leaves the client id null.
   */
  private static String initClientId() {
    try {
      return resBundle.getString("ClientID").trim();
    }
    catch (MissingResourceException missEx) {
      return null;
    }
  }

  /**
   * Sets poolFlag as a side effect and returns the trimmed raw text, or "false" when the key is
   * missing.
   */
  private static String initPooledFlag() {
    try {
      String flag = resBundle.getString("UsedConnectionPool").trim();
      poolFlag = Boolean.valueOf(flag).booleanValue();
      return flag;
    }
    catch (Exception ex) {
      poolFlag = false;
      return "false";
    }
  }

  /**
   * Supporting settings are read first, then NetSignAgent.cm is replaced by a new manager.
   * Example: ServerIP "hostA,hostB,hostC" with ServerPort "8000,9000" and no Timeout gives ports
   * 8000, 9000, 9000 and timeout 30000 for each.
   */
  private static void initConnections() throws NetSignAgentException {
    initPooledFlag();
    initMaxConnections();
    initConnectTimeout();
    initServiceTestIsTest();
    initConnectionMode();
    initConnectionLog();
    initServiceTestInterval();
    initRetryTimes();
    initRetryInerval();

    //初始化服务可用性校验器
    NetSignAgent.cm = new CommunitorManager(false);
    String ip = initServerIP();
    String port = initServerPort();
    String timeout = initTimeout();
    String[] ips = ip.split(",");
    String[] ports = port.split(",");
    String[] timeouts = timeout.split(",");
    for (int i = 0; i < ips.length; i++) {
      NSService s3 = new NSService();
      s3.setIp(ips[i].trim());
      // Math.min reuses the last port or timeout when a list is shorter than the server list.
      s3.setPort(Integer.parseInt(ports[Math.min(i, ports.length - 1)].trim()));
      int ti = Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim());
      s3.setTimeout(ti);
      NetSignAgent.cm.addService(s3);
    }
  }

  private static void initConnectionLog() {
    try {
      String str = resBundle.getString("logconnection");
      // Only "true" or "yes", ignoring case, turns logging on; other values leave logConnection
      // unchanged.
      if (str != null && (str.equalsIgnoreCase("true") | str.equalsIgnoreCase("yes"))) {
        logConnection = true;
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * A missing or invalid "retrytimes" keeps the default of 1; likewise "retryinterval" below keeps
   * 500.
   */
  private static void initRetryTimes() {
    try {
      String str = resBundle.getString("retrytimes");
      if (str != null) {
        retryTimes = Integer.parseInt(str);
      }
    }
    catch (Exception ex) {
    }
  }

  private static void initRetryInerval() {
    try {
      String str = resBundle.getString("retryinterval");
      if (str != null) {
        retryInterval = Integer.parseInt(str);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * "yes" or "true", ignoring case, enables the auto test; any other present value disables it,
   * overriding the system property.
   */
  private static void initServiceTestIsTest() {
    try {
      String str = resBundle.getString("servicetestistest");
      if (str != null) {
        autoTest = "yes".equals(str.toLowerCase()) | "true".equals(str.toLowerCase());
      }
    }
    catch (Exception ex) {
    }
  }

  private static void initServiceTestInterval() {
    try {
      String str = resBundle.getString("servicetestinterval");
      if (str != null) {
        try {
          testInterval = Integer.parseInt(str);
        }
        catch (Exception ex) {
        }
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Values of 0 or below become ORDER (3); values above 4 are stored as given.
   */
  private static void initConnectionMode() {
    try {
      String str = resBundle.getString("connectionmode");
      connectionMode = Integer.parseInt(str);
    }
    catch (Exception ex) {
    }
    if (connectionMode <= 0) {
      connectionMode = CONNECTION_MODE_ORDER;
    }
  }

  /**
   * 是否开启连接心跳 配置为true时返回true,否则返回false
   * @return boolean
   */
  private static boolean initHeartBeat() {
    // Only the exact, case-sensitive text "true" after trimming enables the heartbeat.
    try {
      String start = resBundle.getString("heartbeat").trim();
      if (!start.equals("true")) {
        return false;
      }
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * 连接池空闲连接回收频率
   * @return long
   */
  private static long initGC() {
    // Missing or unparsable input yields 60.
    try {
      String gc = resBundle.getString("gc").trim();
      return Long.parseLong(gc);
    }
    catch (Exception ex) {
      return 1 * 60;
    }
  }

  private static String initEncoding() {
    try {
      return resBundle.getString("encoding").trim();
    }
    catch (Exception ex) {
      return null;
    }
  }

  private static int initOrderDN() {
    try {
      // The value is not trimmed, so surrounding spaces make parsing fail and give the default 0;
      // "snmode" below behaves the same with default 1.
      return Integer.parseInt(resBundle.getString("orderdn"));
    }
    catch (Exception ex) {
      return 0;
    }
  }

  private static int initSNMode() {
    try {
      return Integer.parseInt(resBundle.getString("snmode"));
    }
    catch (Exception ex) {
      return 1;
    }
  }

  /**
   * Builds the Properties that APIToServer.initConnections expects, always with pooled "true". A
   * maxConns below 1 becomes 50 and a timeout below 1 becomes 0; e.g. maxConns 0 is sent as "50".
   */
  public static void initConnections(String ip, int port, int maxConns,
                                     int timeout) throws NetSignAgentException {
    if (!hasDone) {
      Properties p = new Properties();
      p.setProperty("ip", ip);
      p.setProperty("port", port + "");
      p.setProperty("pooled", "true");
      if (maxConns < 1) {
        maxConns = 50;
      }
      p.setProperty("maxconn", maxConns + "");
      if (timeout < 1) {
        timeout = 0;
      }
      p.setProperty("timeout", timeout + "");
      APIToServer.initConnections(p);
      hasDone = true;
    }
  }

  public static void setClientId(String id) {
    clientId = id;
  }

  public static void setEncryptMode(String encCertFile) throws
      NetSignAgentException {
    // The mode is switched to 0 before loading, so if loading fails it stays 0 with the previous
    // key fields; a later bundle initialize can overwrite the mode from CommunicateMode.
    communicateMode = 0;

    String certFile = encCertFile;
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509",
          "INFOSEC");

      File file = new File(certFile);
      FileInputStream in = new FileInputStream(certFile);
      X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
      in.close();

      secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
      keyHash = SoftCryptoImpl.hash("SHA1", secKey);
      encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(),
          secKey);
    }
    catch (FileNotFoundException fileEx) {
      fileEx.printStackTrace();
      throw new NetSignAgentException("Can not found cert file: " + certFile);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new NetSignAgentException("Generate SecKey Error: " +
                                      ex.getMessage());
    }
  }

  /**
   * Turns compression on; sizes of 1 or less keep the previous minZipSize, e.g. 5 gives 5120
   * bytes.
   */
  public static void setZipMode(int zipSize) {
    zipMode = true;

    if (zipSize > 1) {
      minZipSize = zipSize * 1024;
    }
  }

  static String getClientId() {
    return clientId;
  }

  static int getCommunicateMode() {
    return communicateMode;
  }

  static boolean isZipMode() {
    return zipMode;
  }

  static int getMinZipSize() {
    return minZipSize;
  }

  static byte[] getSecKey() {
    return secKey;
  }

  static byte[] getKeyHash() {
    return keyHash;
  }

  static byte[] getEncSecKey() {
    return encSecKey;
  }

  static int getOrderDN() {
    return orderDN;
  }

  static int getSNMode() {
    return snmode;
  }

  public static void setLogConnection(boolean on) {
    logConnection = on;
  }

  public static boolean isLogConnection() {
    return logConnection;
  }

  public static int getRetryTimes() {
    return retryTimes;
  }

  public static int getRetryInterval() {
    return retryInterval;
  }

  /**
   * Stored only; it reaches ExtendedConfig when initialize runs later and the bundle has no
   * encoding key.
   */
  public static void setEncoding(String encoding) {
    NetSignAgentRes.encoding = encoding;
  }

  public static boolean isUseConnectionPool() {
    return poolFlag;
  }

  public static void setUseConnectionPool(boolean ispool) {
    poolFlag = ispool;
  }

  public static int getMaxPoolSize() {
    return maxPoolSize;
  }

  public static void setMaxPoolSize(int poolsize) {
    maxPoolSize = poolsize;
  }

  public static void setAutoTest(boolean isautotest) {
    autoTest = isautotest;
  }

  public static boolean isAutoTest() {
    return autoTest;
  }

  public static void setConnectionMode(int mode) {
    connectionMode = mode;
  }

  public static int getConnectionMode() {
    return connectionMode;
  }

  public static void setTestInterval(long interval) {
    testInterval = interval;
  }

  public static long getTestInterval() {
    return testInterval;
  }

  static void setOrderDN(int orderdn) {
    orderDN = orderdn;
  }

  static String getSeq() {
    // The mask turns the wrap past Integer.MAX_VALUE into 0 instead of a negative number.
    seq++;
    seq &= 0x7fffffff;

    // five-digit sequence, zero-padded
    int s = seq % 100000;
    // Adding 100000 and dropping the first digit zero-pads to five digits, e.g. seq 42 gives
    // "100042", then "00042", and seq 123456 gives "23456".
    return (s + 100000 + "").substring(1);
  }

  public static String getEncoding() {
    return encoding;
  }

  private static ResourceBundle getResourceBundle(ResourceBundle res) throws
      NetSignAgentException {
    ResourceBundle bundle = null;
    System.out.println("vvvvvvvvvvvvvvvv NetSignAgent ENV vvvvvvvvvvvvvvvvv");
	try {
		// Prints the system class path between marker lines; if the system loader is not a
		// URLClassLoader, the cast fails, is caught and printed, and loading continues.
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		URL[] urls = ((URLClassLoader)cl).getURLs();
		if(urls!=null){
			int length = urls.length;
			for (int i = 0; i < length; i++) {
				System.out.println(urls[i].getFile());
			}
		}
	} catch (Throwable t) {
		t.printStackTrace(System.out);
	}
	System.out.println("^^^^^^^^^^^^^^^^^ NetSignAgent ENV ^^^^^^^^^^^^^^^^");
    try {
      if (res != null) {
        bundle = res;
      }
      else {
        // Loads "netsignagent" through the default locale lookup; any failure becomes a
        // NetSignAgentException that names netsignagent.properties.
        bundle = ResourceBundle.getBundle("netsignagent");
      }
    }
    catch (Exception miss1ex) {
      miss1ex.printStackTrace(System.out);
      throw new NetSignAgentException(
          "Can not Found Config File netsignagent.properties");
    }
    return bundle;
  }
}
