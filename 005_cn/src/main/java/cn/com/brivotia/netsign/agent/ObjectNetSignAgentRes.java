/*
 * Holds the agent's client-side communication settings. They come from system properties at
 * construction and from a resource bundle (by default "netsignagent") in initialize.
 * initialize(ResourceBundle) resolves the bundle, then reads the connection keys and builds a
 * CommunitorManager with one NSService per server address. It then reads the remaining keys:
 * client id, communicate mode, compression, encryption keys, encoding, DN order and thread limits.
 * The other initialize path, and the public initConnections, instead pass a single host to
 * APIToServer. hasDone stops that second path from running twice. Callers then read the settings
 * through the getters.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.AutoGC;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 进行通讯的一些设置
 */
public class ObjectNetSignAgentRes
{
	/**
	 * Created by the bundle-driven initConnections, holding one NSService per comma-separated
	 * ServerIP entry.
	 */
	private CommunitorManager cm;

	private ResourceBundle resBundle = null;

	/**
	 * Set by both initialize overloads and by the public initConnections; only the NetSignService
	 * overload and that public initConnections check it first.
	 */
	boolean hasDone = false;

	/**
	 * Mode 0 selects encrypted communication, which makes initialize generate the session key
	 * fields below.
	 */
	private int communicateMode = 1;

	private boolean zipMode = false;
	/**
	 * Held in bytes; the configured MinZipSize is in kilobytes and multiplied by 1024, but this
	 * default is used as it stands.
	 */
	private int minZipSize = 200;

	/**
	 * A 128-bit RC4 key, its SHA1 hash, and the key encrypted with the server certificate's RSA
	 * public key; these stay null unless mode 0 is set up.
	 */
	private byte[] secKey = null;
	private byte[] keyHash = null;
	private byte[] encSecKey = null;

	private String clientId = null;

	private int seq = 0;
	private String encoding;

	private int orderDN = 0;

	private int snMode = 1;

	private int maxWaitTime = -1;  //客户端线程最大等待执行时间

	public static final int CONNECTION_MODE_CONCENTRATE = 1;
	public static final int CONNECTION_MODE_HASH = 2;
	public static final int CONNECTION_MODE_ORDER = 3;
	public static final int CONNECTION_MODE_POLLING = 4;

	private int connectionMode = CONNECTION_MODE_CONCENTRATE;
	private boolean autoTest = false;
	/**
	 * Long.MIN_VALUE marks an interval that neither the system property nor the bundle has set.
	 */
	private long testInterval = Long.MIN_VALUE;
	private boolean logConnection = false;
	private boolean poolFlag = false;
	private int maxPoolSize = 20;
	private int retryTimes = 1;
	private int retryInterval = 500;
	private int encLock = 8;
	private int maxWorkingThread = -1; //最大执行线程数

	public ObjectNetSignAgentRes()
	{
		// System-property values read here can be overwritten later by the matching bundle keys
		// during initConnections.
		initNewConnectionParameters();
	}
	
	/**
	 * A malformed numeric property is ignored, so the field keeps its earlier value.
	 */
	public void initNewConnectionParameters()
	{
		String str = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.interval");
		if(str!=null)
		{
			try
			{
				testInterval = Long.parseLong(str);
			}
			catch(Exception e)
			{
			}
		}
		str = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.isautotest");
		if(str!=null)
		{
			autoTest = str.equals("yes");
		}
		str = System.getProperty("cn.com.brivotia.netsign.agent.connection.mode");
		if(str!=null)
		{
			try
			{
				connectionMode = Integer.parseInt(str);
			}
			catch(Exception e)
			{
			}
		}		
	}

	/**
	 * Unlike the NetSignService overload, this does not check hasDone, so a second call re-reads
	 * the bundle and rebuilds the CommunitorManager.
	 */
	synchronized void initialize(ResourceBundle res) throws NetSignAgentException
	{
		System.out.println("NetSignServerAPI initialize start...");

		// Once a bundle is stored, later calls keep using it and ignore the res argument.
		if (resBundle == null)
			resBundle = getResourceBundle(res);

		initConnections();
		// initPooledFlag already ran inside initConnections; this compares its string exactly, so
		// "TRUE" enables poolFlag but fails this test.
		if (initPooledFlag().equals("true")) {
			if (initHeartBeat() == true) {
				int time = APIToServer.timeout;
				if (time == 0)
					time = 10000;
				else
					time /= 2;
			}
		}
		// initGC returns 60 when the key is absent or unparsable, so the AutoGC thread starts
		// unless gc is set to 0.
		long gc = initGC();
		if (gc != 0) {
			AutoGC tgc = new AutoGC(gc);
			tgc.start();
		}

		clientId = initClientId();

		communicateMode = initCommunicateMode();
		zipMode = initZipMode();

		// minZipSize is only replaced when compression is on; otherwise it keeps its previous
		// value.
		if (zipMode)
			minZipSize = initMinZipSize();

		if (communicateMode == 0) {
			initSecKey();
		}

		// An absent or empty encoding key keeps whatever setEncoding stored; if that is also
		// empty, GBK is handed to ExtendedConfig below.
		this.encoding = ((initEncoding() == null) || ("".equals(initEncoding())) ? this.encoding : initEncoding());
		if (this.encoding == null || "".equals(this.encoding))
			ExtendedConfig.setEncoding("GBK");
		else
			ExtendedConfig.setEncoding(this.encoding);

		this.orderDN = initOrderDN();
		this.snMode = initSNMode();

		// hasDone is set before the lock and thread settings are read, so a failure in those reads
		// cannot leave it false.
		hasDone = true;
		
		this.encLock = initEncryptLock();
		this.maxWorkingThread = initMaxParallelThread();

		System.out.println("NetSignServerAPI initialize finished...");
	}

	public void setMaxWorkingThread(int count)
	{
		this.maxWorkingThread=count;
	}
	
	public int getMaxParallelThread()
	{
		return this.maxWorkingThread;
	}
	
	public int getEncLock()
	{
		return encLock;
	}
	
	/**
	 * Falls back to the current field on a missing key or a bad number, so a value from
	 * setMaxWorkingThread survives.
	 */
	int initMaxParallelThread()
	{
		try
		{
			String tmp=resBundle.getString("maxparallelthread");
			return Integer.parseInt(tmp);
		}
		catch(Exception e)
		{
			return this.maxWorkingThread;
		}
	}
	
	int initEncryptLock()
	{
		try
		{
			String tmp=resBundle.getString("encryptlock");
			return Integer.parseInt(tmp);
		}
		catch(Exception e)
		{
			return this.encLock;
		}		
	}

	/**
	 * This path passes the service's single host to APIToServer and does not build the
	 * CommunitorManager.
	 */
	synchronized void initialize(NetSignService service) throws NetSignAgentException
	{
		if (!(this.hasDone))
		{
			System.out.println("NetSignServerAPI initialize start...");
			initConnections(service.getHost(), service.getPort(), service.getPoolSize(), service.getTimeout());
			this.hasDone = true;
			System.out.println("NetSignServerAPI initialize finished...");
		}
	}

	/**
	 * Required key; its absence becomes a NetSignAgentException.
	 */
	private String initServerIP() throws NetSignAgentException
	{
		try {
			return resBundle.getString("ServerIP").trim();
		} catch (MissingResourceException ex) {
			throw new NetSignAgentException("ServerIP can not be null");
		}
	}

	/**
	 * 得到 Socket 的 Timeout，默认为30s
	 * 
	 * @return
	 * @throws NetSignAgentException
	 */
	private String initTimeout() throws NetSignAgentException
	{
		// Any failure yields "30000". The value may be a comma-separated list matched to ServerIP
		// entries.
		try {
			return resBundle.getString("Timeout").trim();
		} catch (Exception e) {
			return "30000";
		}
	}

	private String initConnectTimeout() throws NetSignAgentException {
		try {
			return resBundle.getString("ConnectTimeout").trim();
		} catch (Exception e) {
			return "30000";
		}
	}

	private String initServerPort() throws NetSignAgentException {
		try {
			return resBundle.getString("ServerPort").trim();
		} catch (MissingResourceException missEx) {
			throw new NetSignAgentException("ServerPort can not be null");
		}
	}

	/**
	 * The empty-string result picks the password-less branch in initConnections.
	 */
	private String initServerPwd() throws NetSignAgentException {
		try {
			return resBundle.getString("ServerPwd").trim();
		} catch (MissingResourceException ex) {
			return "";
		}
	}

	/**
	 * Required and must be an integer; 0 turns on the session-key setup in initialize.
	 */
	private int initCommunicateMode() throws NetSignAgentException {
		try {
			return Integer.parseInt(resBundle.getString("CommunicateMode")
					.trim());
		} catch (MissingResourceException missEx) {
			throw new NetSignAgentException("CommunicateMode can not be null");
		} catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid CommunicateMode value");
		}
	}

	/**
	 * Also sets maxPoolSize as a side effect; a non-numeric value escapes as
	 * NumberFormatException, since only a missing key is caught.
	 */
	private String initMaxConnections() throws NetSignAgentException {
		try {
			String max = resBundle.getString("MaxConnections").trim();
			this.maxPoolSize = Integer.parseInt(max);
			return max;
		} catch (MissingResourceException missEx) {
			this.maxPoolSize = 20;
			return "20";
		}
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case, so any other text turns compression
	 * off.
	 */
	private boolean initZipMode() throws NetSignAgentException {
		try {
			return Boolean.valueOf(resBundle.getString("ZipMode").trim())
					.booleanValue();
		} catch (MissingResourceException missEx) {
			throw new NetSignAgentException("ZipMode can not be null");
		}
	}

	/**
	 * For example, MinZipSize=4 gives 4096 bytes.
	 */
	private int initMinZipSize() throws NetSignAgentException {
		try {
			return 1024 * Integer.parseInt(resBundle.getString("MinZipSize")
					.trim());
		} catch (MissingResourceException missEx) {
			throw new NetSignAgentException("MinZipSize can not be null");
		} catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid MinZipSize value");
		}
	}

	/**
	 * Loads the X.509 certificate named by ServerEncCert through the INFOSEC provider and
	 * generates a fresh RC4 key. The key is hashed and wrapped with the certificate's public key.
	 * A missing file gets its own message, and the stream is closed in finally.
	 */
	private void initSecKey() throws NetSignAgentException {
		String certFile = null;
		FileInputStream in;

		try {
			certFile = resBundle.getString("ServerEncCert").trim();
			in = null;
		} catch (MissingResourceException missEx) {
			throw new NetSignAgentException("ServerEncCert can not be null");
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance(
					"X.509", "INFOSEC");
			in = new FileInputStream(certFile);
			System.out.println("comm cert:" + certFile + " length:"
					+ in.available());
			X509Certificate cert = (X509Certificate) factory
					.generateCertificate(in);
			secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
			keyHash = SoftCryptoImpl.hash("SHA1", secKey);
			encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(), secKey);
		} catch (FileNotFoundException fileEx) {
			throw new NetSignAgentException("Can not found cert file: "
					+ certFile);
		} catch (Exception ex) {
			ConsoleLogger.logException(ex);
			throw new NetSignAgentException("Generate SecKey Error: "
					+ ex.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null when ClientID is absent.
	 */
	private String initClientId() {
		try {
			return resBundle.getString("ClientID").trim();
		} catch (MissingResourceException missEx) {
			return null;
		}
	}

	/**
	 * Returns the raw text for initialize's exact comparison, while poolFlag uses a
	 * case-insensitive parse; any failure yields false.
	 */
	private String initPooledFlag() {
		try {
			String flag = resBundle.getString("UsedConnectionPool").trim();
			this.poolFlag = Boolean.valueOf(flag).booleanValue();
			return flag;
		} catch (Exception e) {
			this.poolFlag = false;
			return "false";
		}
	}

	/**
	 * The individual settings are read before the manager is built; ServerIP and ServerPort must
	 * exist or a NetSignAgentException ends the build.
	 */
	private void initConnections() throws NetSignAgentException {
		initPooledFlag();
		initMaxConnections();
		initConnectTimeout();
		initServiceTestIsTest();
		initConnectionMode();
		initConnectionLog();
		initServiceTestInterval();
		initRetryTimes();
		initRetryInerval();
		
		cm = new CommunitorManager(false);
		
		String ip = initServerIP();
		String port = initServerPort();
		String timeout = initTimeout();
		String pwd = initServerPwd();
		
		// Lists are matched by position, and shorter lists reuse their last entry. For example,
		// ServerIP=a,b,c with ServerPort=9000,9001 gives ports 9000, 9001 and 9001; port or
		// timeout entries beyond the IP count are ignored.
		String[] ips = ip.split(",");
		String[] ports = port.split(",");
		String[] timeouts = timeout.split(",");

		if (!"".equals(pwd.trim())) {
			String[] pwds = pwd.split(",");

			for (int i = 0; i < ips.length; i++) {
				NSService s3 = new NSService();
				s3.setIp(ips[i].trim());
				s3.setPort(Integer.parseInt(ports[Math.min(i, ports.length - 1)].trim()));
				s3.setTimeout(Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim()));
				// Each password entry must parse as an int, or NumberFormatException escapes.
				s3.setPwd(Integer.parseInt(pwds[Math.min(i, pwds.length - 1)].trim()));
				cm.addService(s3);
			}
		}
		else
		{
			for (int i = 0; i < ips.length; i++)
			{
				NSService s3 = new NSService();
				s3.setIp(ips[i].trim());
				s3.setPort(Integer.parseInt(ports[Math.min(i, ports.length - 1)].trim()));
				s3.setTimeout(Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim()));
				cm.addService(s3);
			}
		}
	}

	private void initCm() {
		NSService s = null;

		cm = new CommunitorManager(false);
		cm.addService(s);
	}
	
	private void initConnectionLog()
	{
		try
		{
			String str = resBundle.getString("logconnection");
			// Accepts "true" or "yes" in any case; other text leaves the current value.
			if ((str != null) && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes")))
				logConnection = true;
		}
		catch (Exception e)
		{
		}
	}

	private void initRetryTimes() {
		try {
			String str = resBundle.getString("retrytimes");
			if (str != null)
				this.retryTimes = Integer.parseInt(str);
		} catch (Exception e) {
		}
	}

	private void initRetryInerval() {
		try {
			String str = resBundle.getString("retryinterval");
			if (str != null)
				this.retryInterval = Integer.parseInt(str);
		} catch (Exception e) {
		}
	}

	/**
	 * "yes" or "true" in any case turns auto-test on, and any other text turns it off.
	 */
	private void initServiceTestIsTest() {
		try {
			String str = resBundle.getString("servicetestistest");
			if (str != null)
				this.autoTest = (("yes".equals(str.toLowerCase())) || ("true".equals(str.toLowerCase())));
		} catch (Exception e) {
		}
	}

	private void initServiceTestInterval() {
		try {
			String str = resBundle.getString("servicetestinterval");
			if (str != null) {
				try {
					// Parsed as an int, so a value beyond int range is ignored and the earlier
					// interval stays.
					this.testInterval = Integer.parseInt(str);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	private void initConnectionMode() {
		try {
			String str = resBundle.getString("connectionmode");
			this.connectionMode = Integer.parseInt(str);
		} catch (Exception e) {
		}
		// Zero or a negative mode, whether from the bundle or from the system property, falls back
		// to CONNECTION_MODE_ORDER.
		if (this.connectionMode <= 0)
			this.connectionMode = CONNECTION_MODE_ORDER;
	}

	/**
	 * Only the exact lowercase text "true" counts.
	 */
	private boolean initHeartBeat() {
		try {
			String start = resBundle.getString("heartbeat").trim();
			if (!(start.equals("true")))
				return false;
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private long initGC() {
		try {
			String gc = resBundle.getString("gc").trim();
			return Long.parseLong(gc);
		} catch (Exception e) {
		}
		return 60L;
	}

	private String initEncoding() {
		try {
			return resBundle.getString("encoding").trim();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Defaults to 0 when the key is missing or not an integer.
	 */
	private int initOrderDN() {
		try {
			return Integer.parseInt(resBundle.getString("orderdn"));
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Defaults to 1 when the key is missing or not an integer.
	 */
	private int initSNMode() {
		try {
			return Integer.parseInt(resBundle.getString("snMode"));
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * Does nothing once hasDone is true. A maxConns below 1 becomes 50 and a timeout below 1
	 * becomes 0 before APIToServer receives the settings.
	 */
	public void initConnections(String ip, int port, int maxConns, int timeout)
			throws NetSignAgentException {
		if (!(this.hasDone)) {
			Properties p = new Properties();
			p.setProperty("ip", ip);
			p.setProperty("port", port + "");
			p.setProperty("pooled", "true");

			if (maxConns < 1)
				maxConns = 50;
			p.setProperty("maxconn", maxConns + "");

			if (timeout < 1)
				timeout = 0;
			p.setProperty("timeout", timeout + "");

			APIToServer.initConnections(p);

			this.hasDone = true;
		}
	}

	public void setClientId(String id) {
		this.clientId = id;
	}

	/**
	 * Switches to mode 0 and regenerates all three key fields from the given certificate,
	 * replacing any keys made in initialize.
	 */
	public void setEncryptMode(String encCertFile) throws NetSignAgentException {
		this.communicateMode = 0;
		String certFile = encCertFile;
		try {
			CertificateFactory factory = CertificateFactory.getInstance(
					"X.509", "INFOSEC");
			File file = new File(certFile);
			FileInputStream in = new FileInputStream(certFile);
			X509Certificate cert = (X509Certificate) factory
					.generateCertificate(in);
			in.close();
			this.secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
			this.keyHash = SoftCryptoImpl.hash("SHA1", this.secKey);
			this.encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert
					.getPublicKey(), this.secKey);
		} catch (FileNotFoundException fileEx) {
			fileEx.printStackTrace();
			throw new NetSignAgentException("Can not found cert file: "
					+ certFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NetSignAgentException("Generate SecKey Error: "
					+ ex.getMessage());
		}
	}

	/**
	 * Turns compression on; a zipSize of 1 or less keeps the current minimum, and 8 gives 8192
	 * bytes.
	 */
	public void setZipMode(int zipSize) {
		this.zipMode = true;
		if (zipSize > 1)
			this.minZipSize = (zipSize * 1024);
	}

	String getClientId() {
		return this.clientId;
	}

	int getCommunicateMode() {
		return this.communicateMode;
	}

	boolean isZipMode() {
		return this.zipMode;
	}

	int getMinZipSize() {
		return this.minZipSize;
	}

	byte[] getSecKey() {
		return this.secKey;
	}

	byte[] getKeyHash() {
		return this.keyHash;
	}

	byte[] getEncSecKey() {
		return this.encSecKey;
	}

	int getOrderDN() {
		return this.orderDN;
	}

	int getSNMode() {
		return this.snMode;
	}

	public void setLogConnection(boolean on) {
		this.logConnection = on;
	}

	public boolean isLogConnection() {
		return this.logConnection;
	}

	public int getRetryTimes() {
		return this.retryTimes;
	}

	public int getRetryInterval() {
		return this.retryInterval;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isUseConnectionPool() {
		return this.poolFlag;
	}

	public void setUseConnectionPool(boolean ispool) {
		this.poolFlag = ispool;
	}

	public int getMaxPoolSize() {
		return this.maxPoolSize;
	}

	public void setMaxPoolSize(int poolsize) {
		this.maxPoolSize = poolsize;
	}

	public void setAutoTest(boolean isAutoTest) {
		this.autoTest = isAutoTest;
	}

	public boolean isAutoTest() {
		return this.autoTest;
	}

	public void setConnectionMode(int mode) {
		this.connectionMode = mode;
	}

	public int getConnectionMode() {
		return this.connectionMode;
	}

	public void setTestInterval(long interval) {
		this.testInterval = interval;
	}

	public long getTestInterval() {
		return this.testInterval;
	}

	void setOrderDN(int orderDn) {
		this.orderDN = orderDn;
	}

	/**
	 * The counter is masked to stay non-negative after overflow, then rendered as five zero-padded
	 * digits. For example, seq 42 becomes 100042 and then "00042", while seq 123456 becomes
	 * "23456".
	 */
	String getSeq() {
		this.seq += 1;
		this.seq &= 2147483647;
		return ((this.seq % 100000 + 100000) + "").substring(1);
	}

	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * Prints the system class loader's URLs when it is a URLClassLoader, for diagnosis. It then
	 * uses the supplied bundle or loads "netsignagent"; a lookup failure becomes a
	 * NetSignAgentException.
	 */
	private ResourceBundle getResourceBundle(ResourceBundle res)
			throws NetSignAgentException {
		ResourceBundle bundle = null;
		System.out.println("vvvvvvvvvvvvvvvv NetSignAgent ENV vvvvvvvvvvvvvvvvv");
		int i;
		int length;
		try
		{
			ClassLoader cl = ClassLoader.getSystemClassLoader();
			if (cl instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) cl).getURLs();
				if (urls != null) {
					length = urls.length;
					for (i = 0; i < length; i++) {
						System.out.println(urls[i].getFile());
					}
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.out);
		}
		System.out.println("^^^^^^^^^^^^^^^^^ NetSignAgent ENV ^^^^^^^^^^^^^^^^");
		try {
			if (res != null)
				bundle = res;
			else
				bundle = ResourceBundle.getBundle("netsignagent");
		} catch (Exception miss1ex) {
			miss1ex.printStackTrace(System.out);
			throw new NetSignAgentException("Can not Found Config File netsignagent.properties");
		}
		return bundle;
	}

	public CommunitorManager getCm() {
		return cm;
	}

	public void setEncLock(int lockCount)
	{
		encLock = lockCount;
	}

	/**
	 * Stored only here; it keeps -1 until this setter is called.
	 */
	public void setMaxWaitTime(int ms)
	{
		this.maxWaitTime=ms;
	}
	
	public int getMaxWaitTime()
	{
		return this.maxWaitTime;
	}
}
