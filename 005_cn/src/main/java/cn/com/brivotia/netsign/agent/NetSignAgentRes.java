/*
 * Holds the agent's process-wide connection and transport settings in static fields. Values come
 * from system properties, from a ResourceBundle (supplied, or loaded by the base name
 * netsignagent), from a NetSignService, or from the public setters. The static initializer reads
 * the system properties first. initialize then reads the bundle keys, registers one NSService per
 * configured address with NetSignAgent.cm, may start an AutoGC thread, and in communicate mode 0
 * derives a session key encrypted under a server certificate. The hasDone flag is shared with
 * initConnections(String, int, int, int), so whichever initialization path runs first is the only
 * one that takes effect.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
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
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 获取网关通信设置
 */
public class NetSignAgentRes {

    /**
     * Set by the first initialize(ResourceBundle) call. Every init* reader below dereferences it,
     * so those readers may run only after it is assigned.
     */
    private static ResourceBundle resBundle = null;

    /**
     * Package-visible guard shared by both initialize overloads and initConnections(String, int,
     * int, int). Once it is true, later calls return without reading any configuration.
     */
    static boolean hasDone = false;

    /**
     * Filled from the CommunicateMode key. A value of 0 makes initialize fill the three key fields
     * below; per the Javadoc of initCommunicateMode, 0 is the secure mode.
     */
    private static int communicateMode = 1;

    private static boolean zipMode = false;

    /**
     * A threshold in bytes. Bundle and setter values are given in kilobytes and multiplied by
     * 1024, but this default of 200 is used as it stands.
     */
    private static int minZipSize = 200;

    /**
     * secKey, keyHash and encSecKey are written together by initSecKey or setEncryptMode, and stay
     * null until one of those succeeds.
     */
    private static byte[] secKey = null;

    private static byte[] keyHash = null;

    private static byte[] encSecKey = null;

    private static String clientId = null;

    /**
     * Counter behind getSeq, incremented on every call.
     */
    private static int seq = 0;

    private static String encoding;

    private static int orderDN = 0;

    private static int snmode = 1;

    public static final int CONNECTION_MODE_CONCENTRATE = 1;

    public static final int CONNECTION_MODE_HASH = 2;

    public static final int CONNECTION_MODE_ORDER = 3;

    public static final int CONNECTION_MODE_POLLING = 4;

    /**
     * Holds one of the four CONNECTION_MODE constants. A system property, the connectionmode key
     * or setConnectionMode may replace it, and initConnectionMode turns any value of 0 or below
     * into CONNECTION_MODE_ORDER.
     */
    private static int connectionMode = CONNECTION_MODE_CONCENTRATE;

    private static boolean autoTest = false;

    /**
     * Long.MIN_VALUE is kept until a system property, the servicetestinterval key or
     * setTestInterval supplies a value.
     */
    private static long testInterval = Long.MIN_VALUE;

    private static boolean logConnection = false;

    private static boolean poolFlag = false;

    /**
     * Written by initMaxConnections during initialization as well as by setMaxPoolSize.
     */
    private static int maxPoolSize = 20;

    private static int retryTimes = 1;

    private static int retryInterval = 500;

    private static int encLock = 8;

    /**
     * Stays -1 until the maxparallelthread key or setMaxWorkingThread supplies a value.
     */
    private static int maxWorkingThread = -1;

    static {
        // Runs at class load, before any bundle is read, so bundle keys read later by
        // initConnections override these system properties.
        initNewConnectionParameters();
    }

    public static void initNewConnectionParameters() {
        // Unparseable values are swallowed, and the field keeps its current value.
        String value = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.interval");
        if (value != null) {
            try {
                testInterval = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        value = System.getProperty("cn.com.brivotia.netsign.agent.servicetest.isautotest");
        if (value != null) {
            // Only the exact lowercase "yes" enables auto test here, whereas the bundle key
            // servicetestistest also accepts true in any case.
            autoTest = value.equals("yes");
        }
        value = System.getProperty("cn.com.brivotia.netsign.agent.connection.mode");
        if (value != null) {
            try {
                connectionMode = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the bundle-driven settings in order. It is static synchronized like the other
     * overload, so concurrent first calls initialize only once.
     */
    static synchronized void initialize(ResourceBundle res) throws NetSignAgentException {
        if (!hasDone) {
            System.out.println("NetSignServerAPI initialize start...");
            // A bundle kept from an earlier failed attempt is reused, and the res argument is then
            // ignored.
            if (resBundle == null) {
                resBundle = getResourceBundle(res);
            }
            // This must run first, because it fills the pool, retry and test settings and builds
            // the service list. A missing ServerIP or ServerPort aborts initialization with
            // hasDone still false.
            initConnections();
            // This branch needs the raw value to be exactly "true", while poolFlag itself is set
            // case-insensitively through Boolean.valueOf.
            if (initPooledFlag().equals("true")) {
                if (initHeartBeat()) {
                    int timeout = APIToServer.timeout == 0 ? 10000 : APIToServer.timeout / 2;
                }
            }
            // Defaults to 60 when the gc key is missing or not a number. Only an explicit 0 keeps
            // the AutoGC thread from starting.
            long gc = initGC();
            if (gc != 0) {
                AutoGC autoGc = new AutoGC(gc);
                autoGc.start();
            }
            // Always overwrites clientId. A value set earlier through setClientId is therefore
            // replaced, by null when the ClientID key is absent.
            clientId = initClientId();
            // CommunicateMode and ZipMode are mandatory keys. A missing one throws and leaves
            // hasDone false, so a later call can try again.
            communicateMode = initCommunicateMode();
            zipMode = initZipMode();
            // MinZipSize is read only when zip mode is on; otherwise minZipSize keeps its previous
            // value.
            if (zipMode) {
                minZipSize = initMinZipSize();
            }
            // Key material is derived only in mode 0, which also requires the ServerEncCert key.
            if (communicateMode == 0) {
                initSecKey();
            }
            // A non-blank bundle encoding replaces the field; otherwise a value set earlier
            // through setEncoding is kept.
            encoding = (initEncoding() != null) && !"".equals(initEncoding()) ? initEncoding() : encoding;
            if (encoding != null && !"".equals(encoding)) {
                ExtendedConfig.setEncoding(encoding);
            } else {
                // With no encoding from either source, GBK is passed to ExtendedConfig while the
                // encoding field itself stays null or empty.
                ExtendedConfig.setEncoding("GBK");
            }
            orderDN = initOrderDN();
            snmode = initSNMode();
            hasDone = true;
            encLock = initEncryptLock();
            // Both readers fall back to the current field value, so setter values made before
            // initialize survive an absent or non-numeric key.
            maxWorkingThread = initMaxParallelThread();
            System.out.println("NetSignServerAPI initialize finished...");
        }
    }

    /**
     * Overrides the thread limit. If it is called before initialize and the maxparallelthread key
     * is present, initialize replaces this value.
     */
    public static void setMaxWorkingThread(int maxWorkingThread) {
        NetSignAgentRes.maxWorkingThread = maxWorkingThread;
    }

    public static int getMaxParallelThread() {
        return maxWorkingThread;
    }

    // 客户端线程最大等待执行时间
    private static int maxWaitTime = -1;

    public static void setMaxWaitTime(int ms) {
        maxWaitTime = ms;
    }

    public static int getMaxWaitTime() {
        return maxWaitTime;
    }

    public static int getEncLock() {
        return encLock;
    }

    /**
     * Returns the maxparallelthread key as an int, or the current maxWorkingThread when the key is
     * missing or not a number. The value is not trimmed, so surrounding spaces make it fail to
     * parse.
     */
    static int initMaxParallelThread() {
        try {
            String tmp = resBundle.getString("maxparallelthread");
            return Integer.parseInt(tmp);
        } catch (Exception ec) {
        }
        return maxWorkingThread;
    }

    /**
     * Follows the same pattern for encryptlock, falling back to the current encLock, which is 8
     * unless setEncLock ran.
     */
    static int initEncryptLock() {
        try {
            String tmp = resBundle.getString("encryptlock");
            return Integer.parseInt(tmp);
        } catch (Exception ec) {
        }
        return encLock;
    }

    /**
     * Configures only the address, port, pool size and timeout from the service object. No bundle
     * is read, so every other setting keeps its default or setter value.
     */
    static synchronized void initialize(NetSignService service) throws NetSignAgentException {
        if (!hasDone) {
            System.out.println("NetSignServerAPI initialize start...");
            initConnections(service.getHost(), service.getPort(), service.getPoolSize(), service.getTimeout());
            hasDone = true;
            System.out.println("NetSignServerAPI initialize finished...");
        }
    }

    /**
     * 利用Resourcebundle 获得MW服务地址（多个使用"，"分隔）
     *
     * @return String
     * @throws NetSignAgentException
     */
    private static String initServerIP() throws NetSignAgentException {
        // The value may list several addresses separated by commas; initConnections splits it.
        try {
            return resBundle.getString("ServerIP").trim();
        } catch (MissingResourceException ex) {
            throw new NetSignAgentException("ServerIP can not be null");
        }
    }

    private static String initTimeout() throws NetSignAgentException {
        try {
            // A missing key yields the default "30000". The value may also be a comma-separated
            // list matched by position to the addresses.
            return resBundle.getString("Timeout").trim();
        } catch (Exception ex) {
            return "30000";
        }
    }

    private static String initConnectTimeout() throws NetSignAgentException {
        try {
            return resBundle.getString("ConnectTimeout").trim();
        } catch (Exception ex) {
            return "30000";
        }
    }

    /**
     * 利用Resourcebundle 获得MW服务端口（多个使用"，"分隔）
     *
     * @return String
     * @throws NetSignAgentException
     */
    private static String initServerPort() throws NetSignAgentException {
        try {
            // A missing key is fatal here, unlike Timeout and ServerPwd, which have defaults.
            return resBundle.getString("ServerPort").trim();
        } catch (MissingResourceException missEx) {
            throw new NetSignAgentException("ServerPort can not be null");
        }
    }

    /**
     * 安全接入密码（多个使用"，"分隔，分别与其他多个地址对应）
     *
     * @return String
     * @throws NetSignAgentException
     */
    private static String initServerPwd() throws NetSignAgentException {
        try {
            // An absent key yields an empty string, and initConnections then registers its
            // services without passwords.
            return resBundle.getString("ServerPwd").trim();
        } catch (MissingResourceException missEx) {

        }
        return "";
    }

    /**
     * 利用Resourcebundle 获得MW通信模式
     * <br>
     * 0：安全模式 1：兼容模式
     *
     * @return int
     * @throws NetSignAgentException
     */

    private static int initCommunicateMode() throws NetSignAgentException {
        try {
            // The trimmed value must parse as an int. A missing key and a non-numeric value raise
            // different NetSignAgentException messages.
            return Integer.parseInt(resBundle.getString("CommunicateMode").trim());
        } catch (MissingResourceException missEx) {
            throw new NetSignAgentException("CommunicateMode can not be null");
        } catch (NumberFormatException numEx) {
            throw new NetSignAgentException("Invalid CommunicateMode value");
        }
    }

    /**
     * 利用Resourcebundle 获得最大连接数
     *
     * @return String
     * @throws NetSignAgentException
     */
    private static String initMaxConnections() throws NetSignAgentException {
        try {
            // Only a missing key falls back to 20. A non-numeric value throws the unchecked
            // NumberFormatException, which propagates out of initialize.
            String max = resBundle.getString("MaxConnections").trim();
            maxPoolSize = Integer.parseInt(max);
            return max;
        } catch (MissingResourceException missEx) {
            maxPoolSize = 20;
            return "20";
        }
    }

    /**
     * 利用Resourcebundle 获得是否采用Zip压缩传输
     *
     * @return boolean
     * @throws NetSignAgentException
     */
    private static boolean initZipMode() throws NetSignAgentException {
        try {
            // Boolean.valueOf treats only "true" in any case as true, so any other present value
            // turns zip mode off. Only a missing key is an error.
            return Boolean.valueOf(resBundle.getString("ZipMode").trim()).booleanValue();
        } catch (MissingResourceException missEx) {
            throw new NetSignAgentException("ZipMode can not be null");
        }
    }

    /**
     * 利用Resourcebundle 获得采用Zip压缩的临界值 （单位为:K）
     *
     * @return int
     * @throws NetSignAgentException
     */
    private static int initMinZipSize() throws NetSignAgentException {
        try {
            // The key is in kilobytes: a value of 4 gives a threshold of 4 * 1024 = 4096 bytes.
            return 1024 * Integer.parseInt(resBundle.getString("MinZipSize").trim());
        } catch (MissingResourceException missEx) {
            throw new NetSignAgentException("MinZipSize can not be null");
        } catch (NumberFormatException numEx) {
            throw new NetSignAgentException("Invalid MinZipSize value");
        }
    }

    /**
     * 利用Resourcebundle 获得协商密钥通信需要的各种信息 这里只需要交换证书路径就可以了
     *
     * @throws NetSignAgentException
     */
    private static void initSecKey() throws NetSignAgentException {
        String certFile = null;
        FileInputStream in = null;
        try {
            certFile = resBundle.getString("ServerEncCert").trim();
        } catch (MissingResourceException missEx) {
            throw new NetSignAgentException("ServerEncCert can not be null");
        }
        try {
            // Parses the server certificate with the named provider. It then generates a fresh
            // 128-bit RC4 key, records its SHA1 hash, and encrypts the key with the certificate's
            // RSA public key.
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "INFOSEC");
            in = new FileInputStream(certFile);
            // available() reports only the bytes readable without blocking, and is used here just
            // for the log line.
            System.out.println("comm cert:" + certFile + " length:" + in.available());
            X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
            secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
            keyHash = SoftCryptoImpl.hash("SHA1", secKey);
            encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(), secKey);
        } catch (FileNotFoundException fileEx) {
            throw new NetSignAgentException("Can not found cert file: " + certFile);
        } catch (Exception ex) {
            ConsoleLogger.logException(ex);
            throw new NetSignAgentException("Generate SecKey Error: " + ex.getMessage());
        } finally {
            // Closes the stream whether parsing succeeded or threw.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得客户端ID
     *
     * @return 客户端ID
     */
    private static String initClientId() {
        try {
            return resBundle.getString("ClientID").trim();
        } catch (MissingResourceException missEx) {
            return null;
        }
    }

    private static String initPooledFlag() {
        try {
            // poolFlag becomes true only for "true" in any case. The raw trimmed string is
            // returned so the caller can make its own comparison.
            String flag = resBundle.getString("UsedConnectionPool").trim();
            poolFlag = Boolean.valueOf(flag).booleanValue();
            return flag;
        } catch (Exception e) {
            poolFlag = false;
            return "false";
        }
    }

    /**
     * Reads the connection keys, then replaces NetSignAgent.cm with a new CommunitorManager and
     * adds one NSService per configured address.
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
        NetSignAgent.cm = new CommunitorManager(false);
        String ip = initServerIP();
        String port = initServerPort();
        String timeout = initTimeout();
        String pwd = initServerPwd();
        // Lists are matched by position, and a shorter port, timeout or password list reuses its
        // last entry. For example, ServerIP a,b,c with ServerPort 9000 gives all three services
        // port 9000. An empty or non-numeric entry throws NumberFormatException.
        String[] ips = ip.split(",");
        String[] ports = port.split(",");
        String[] timeouts = timeout.split(",");
        // Passwords are parsed as ints and assigned only when ServerPwd is not blank.
        if (!"".equals(pwd.trim())) {
            String[] pwds = pwd.split(",");
            for (int i = 0; i < ips.length; i++) {
                NSService service = new NSService();
                service.setIp(ips[i].trim());
                service.setPort(Integer.parseInt(ports[Math.min(i, ports.length - 1)].trim()));
                service.setTimeout(Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim()));
                service.setPwd(Integer.parseInt(pwds[Math.min(i, pwds.length - 1)].trim()));
                NetSignAgent.cm.addService(service);
            }
        } else {
            for (int i = 0; i < ips.length; i++) {
                NSService service = new NSService();
                service.setIp(ips[i].trim());
                service.setPort(Integer.parseInt(ports[Math.min(i, ports.length - 1)].trim()));
                service.setTimeout(Integer.parseInt(timeouts[Math.min(i, timeouts.length - 1)].trim()));
                NetSignAgent.cm.addService(service);
            }
        }

    }

    private static void initCm() {
        NSService s = null;
        NetSignAgent.cm = new CommunitorManager(false);

        NetSignAgent.cm.addService(s);
    }

    /**
     * Only true or yes, in any case, enables logging. Other values and a missing key leave the
     * current setting unchanged, including one made through setLogConnection.
     */
    private static void initConnectionLog() {
        try {
            String value = resBundle.getString("logconnection");
            if (value != null) {
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
                    logConnection = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The value is parsed without trimming, and a missing or non-numeric key keeps the current
     * value, 1 by default.
     */
    private static void initRetryTimes() {
        try {
            String value = resBundle.getString("retrytimes");
            if (value != null) {
                retryTimes = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same rule for retryinterval, keeping 500 by default.
     */
    private static void initRetryInerval() {
        try {
            String value = resBundle.getString("retryinterval");
            if (value != null) {
                retryInterval = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * yes or true in any case enables auto test, and any other present value disables it,
     * overriding the system property.
     */
    private static void initServiceTestIsTest() {
        try {
            String value = resBundle.getString("servicetestistest");
            if (value != null) {
                autoTest = "yes".equals(value.toLowerCase()) || "true".equals(value.toLowerCase());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The value is parsed as an int and widened to long, so a value outside the int range keeps
     * the previous interval.
     */
    private static void initServiceTestInterval() {
        try {
            String value = resBundle.getString("servicetestinterval");
            if (value != null) {
                try {
                    testInterval = Integer.parseInt(value);
                } catch (Exception e1) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A bundle value replaces the system property. For example, connectionmode=0 or a negative
     * value becomes CONNECTION_MODE_ORDER (3), while a missing key keeps the earlier value.
     */
    private static void initConnectionMode() {
        try {
            String value = resBundle.getString("connectionmode");
            connectionMode = Integer.parseInt(value);
        } catch (Exception e) {

        }
        if (connectionMode <= 0) {
            connectionMode = CONNECTION_MODE_ORDER;
        }
    }

    private static boolean initHeartBeat() {
        try {
            // Only the exact lowercase "true", after trimming, enables the heartbeat; a missing
            // key yields false.
            String start = resBundle.getString("heartbeat").trim();
            if (!"true".equals(start)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static long initGC() {
        try {
            String gc = resBundle.getString("gc").trim();
            return Long.parseLong(gc);
        } catch (Exception e) {
            return 60;
        }

    }

    /**
     * Returns null for a missing key, and the caller treats null and empty alike.
     */
    private static String initEncoding() {
        try {
            return resBundle.getString("encoding").trim();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The value is not trimmed, so padded or non-numeric values fall back to 0; initSNMode below
     * falls back to 1 in the same way.
     */
    private static int initOrderDN() {
        try {
            return Integer.parseInt(resBundle.getString("orderdn"));
        } catch (Exception e) {
        }
        return 0;
    }

    private static int initSNMode() {
        try {
            return Integer.parseInt(resBundle.getString("snmode"));
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * 利用传递的参数 进行初始化工作
     *
     * @param ip
     * @param port
     * @param maxConns
     * @param timeout
     * @throws NetSignAgentException
     */
    public static void initConnections(String ip, int port, int maxConns, int timeout) throws NetSignAgentException {

        // This is a no-op if another path has already set hasDone. Once it runs, it sets hasDone,
        // so both initialize overloads do nothing afterwards.
        if (!hasDone) {
            Properties properties = new Properties();
            properties.setProperty("ip", ip);
            properties.setProperty("port", port + "");
            properties.setProperty("pooled", "true");
            // maxConns below 1 becomes 50 (0 gives "50"), and a timeout below 1 becomes 0.
            if (maxConns < 1) {
                maxConns = 50;
            }
            properties.setProperty("maxconn", maxConns + "");
            if (timeout < 1) {
                timeout = 0;
            }
            properties.setProperty("timeout", timeout + "");
            // The settings go to APIToServer as a Properties object with pooled always true,
            // instead of being registered as NSService entries with NetSignAgent.cm.
            APIToServer.initConnections(properties);
            hasDone = true;
        }
    }

    /**
     * 直接进行客户端ID设定
     *
     * @param id
     */
    public static void setClientId(String id) {
        clientId = id;
    }

    /**
     * 进行客户端安全模式设定
     *
     * @param encCertFile
     * @throws NetSignAgentException
     */
    public static void setEncryptMode(String encCertFile) throws NetSignAgentException {
        // The mode is switched to 0 before the certificate is read, so it stays 0 even when this
        // method throws. The three key fields are replaced only when derivation succeeds.
        communicateMode = 0;
        String certFile = encCertFile;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "INFOSEC");
            File f = new File(certFile);
            FileInputStream in = new FileInputStream(certFile);
            X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
            in.close();
            secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
            keyHash = SoftCryptoImpl.hash("SHA1", secKey);
            encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(), secKey);
        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
            throw new NetSignAgentException("Can not found cert file: " + certFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new NetSignAgentException("Generate SecKey Error: " + ex.getMessage());
        }
    }

    /**
     * 进行Zip模式设定
     *
     * @param zipSize
     */
    public static void setZipMode(int zipSize) {
        zipMode = true;
        // Zip mode is turned on whatever the argument. Sizes of 1 or less keep the previous
        // threshold, while 8 gives 8 * 1024 = 8192 bytes.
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

    /**
     * These getters return the stored arrays directly, without copying, so callers share them with
     * this class.
     */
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
        NetSignAgentRes.maxPoolSize = poolsize;
    }

    public static void setAutoTest(boolean isAutoTest) {
        NetSignAgentRes.autoTest = isAutoTest;
    }

    public static boolean isAutoTest() {
        return autoTest;
    }

    public static void setConnectionMode(int mode) {
        NetSignAgentRes.connectionMode = mode;
    }

    public static int getConnectionMode() {
        return NetSignAgentRes.connectionMode;
    }

    public static void setTestInterval(long interval) {
        testInterval = interval;
    }

    public static long getTestInterval() {
        return testInterval;
    }

    static void setOrderDN(int orderDn) {
        orderDN = orderDn;
    }

    static String getSeq() {
        // The mask clears the sign bit, so wrapping past Integer.MAX_VALUE gives 0 instead of a
        // negative number. Adding 100000 and dropping the first character pads the result to five
        // digits: seq 7 gives "00007" and seq 123456 gives "23456".
        seq++;
        seq = seq & 0x7fFFffFF;
        return ((seq % 100000 + 100000) + "").substring(1);
    }

    public static String getEncoding() {
        return encoding;
    }

    private static ResourceBundle getResourceBundle(ResourceBundle res) throws NetSignAgentException {
        ResourceBundle bundle = null;
        System.out.println("vvvvvvvvvvvvvvvv NetSignAgent ENV vvvvvvvvvvvvvvvvv");
        try {
            // Prints the classpath entries of the system class loader when it is a URLClassLoader.
            // Any failure here is printed and ignored.
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            if (cl instanceof URLClassLoader) {
                URL[] urls = ((URLClassLoader) cl).getURLs();
                if (urls != null) {
                    int i = 0, length = urls.length;
                    for (; i < length; i++) {
                        System.out.println(urls[i].getFile());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        System.out.println("^^^^^^^^^^^^^^^^^ NetSignAgent ENV ^^^^^^^^^^^^^^^^");
        try {
            // A supplied bundle is used as it is. Otherwise the base name netsignagent is looked
            // up, and a failed lookup is wrapped in NetSignAgentException.
            if (res != null) {
                bundle = res;
            } else {
                bundle = ResourceBundle.getBundle("netsignagent");
            }
            return bundle;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new NetSignAgentException("Can not Found Config File netsignagent.properties");
        }
    }

    public static void setEncLock(int encLock) {
        NetSignAgentRes.encLock = encLock;
    }

}
