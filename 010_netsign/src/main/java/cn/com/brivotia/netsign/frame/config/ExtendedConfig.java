/*
 * Keeps one shared Properties table, filled by load, and answers each setting through static
 * getters that read it on every call, so a later load changes what they return. All getters go
 * through get, which trims values and treats a missing or blank key as absent; the typed getters
 * parse on top of it and fall back to their default on bad input. The encoding is copied out at
 * load time, and getBytes uses it to turn user IDs into bytes. The singleton instance carries only
 * the server home.
 */
package cn.com.brivotia.netsign.frame.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide extension settings read from a properties file (extension.properties). Every getter
 * has a default, so agents and tools that never load a server config still get usable values.
 */
public class ExtendedConfig {
    /**
     * Names of the log appenders that loggerAppender may select; console is the default that
     * getLoggerAppender returns.
     */
    public static final String LOGGER_APPENDER_CONSOLE = "console";
    public static final String LOGGER_APPENDER_SYNCONSOLE = "synconsole";
    public static final String LOGGER_APPENDER_CONCONSOLE = "conconsole";
    public static final String LOGGER_APPENDER_LOG4J = "log4j";

    private static final ExtendedConfig instance = new ExtendedConfig();

    private static Properties props = new Properties();
    private static String serverHome;
    /**
     * Starts as GBK so getBytes works before any load; each load resets it from the encoding key,
     * replacing a value set through setEncoding.
     */
    private static String encoding = "GBK";
    private static boolean wangLianGenRandomKey = false;

    /**
     * Private, so instance is the only ExtendedConfig.
     */
    private ExtendedConfig() {
    }

    public static ExtendedConfig getInstance() {
        return instance;
    }

    /**
     * Writes a static field, so the home is shared process-wide.
     */
    public void setServerHome(String home) {
        serverHome = home;
    }

    /**
     * The server's home folder as the start gave it; null outside the server.
     */
    public String getServerHome() {
        return serverHome;
    }

    /**
     * Replaces the settings with those of the file; a missing file leaves every default in place.
     */
    public static synchronized void load(String file) {
        Properties p = new Properties();
        // For an absent or non-regular file p stays empty, which after the swap below makes every
        // getter return its default.
        if (file != null && new File(file).isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                p.load(in);
            } catch (Exception e) {
                // A read error is only printed; the swap still happens with whatever p holds.
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception e) {
                }
            }
        }
        // The new table replaces the old one whole, so keys dropped from the file revert to their
        // defaults rather than keeping their earlier values.
        props = p;
        encoding = get("encoding", "GBK");
    }

    private static String get(String key, String def) {
        String v = props.getProperty(key);
        if (v == null) return def;
        // Surrounding spaces are cut, and a value that is blank after trimming counts as missing:
        // "debug=  " gives the default.
        v = v.trim();
        return v.equals("") ? def : v;
    }

    private static boolean getBoolean(String key, boolean def) {
        String v = get(key, null);
        // Anything but a case-insensitive "true" is false, even where the default is true:
        // checkCertValidity=yes returns false.
        return v == null ? def : Boolean.valueOf(v).booleanValue();
    }

    private static int getInt(String key, int def) {
        try {
            // A missing key parses the default's own text; a bad value such as threadPoolMax=lots
            // is caught and gives the default 100.
            return Integer.parseInt(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // SM2 user ID of GM/T 0009 when none is configured
    private static byte[] getBytes(String key) {
        String v = get(key, "1234567812345678");
        try {
            // Falls back to the platform charset when the configured encoding is not supported.
            return v.getBytes(encoding);
        } catch (Exception e) {
            return v.getBytes();
        }
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setEncoding(String enc) {
        encoding = enc;
    }

    public static String getLoggerAppender() {
        return get("loggerAppender", LOGGER_APPENDER_CONSOLE);
    }

    public static String getAlgMode() {
        return get("algMode", "soft");
    }

    public static String getCRLLoadMode() {
        return get("crlLoadMode", "all");
    }

    public static String getSignProvider() {
        return get("signProvider", "INFOSEC");
    }

    public static String getVerifyProvider() {
        return get("verifyProvider", "INFOSEC");
    }

    public static String getEncryptProvider() {
        return get("encryptProvider", "INFOSEC");
    }

    public static String getJCEProvider() {
        return get("jceProvider", null);
    }

    public static String getHardKeyStoreDevice() {
        return get("hardKeyStoreDevice", null);
    }

    public static String getPrivateKeyAlg() {
        return get("privateKeyAlg", null);
    }

    public static String getJmxMonitorLevel() {
        return get("jmxMonitorLevel", "none");
    }

    public static String getMSSP_THREADPOOL_SIZE() {
        // Returned as text, not parsed, so "unlimited" and numbers alike pass through.
        return get("mssp_threadpool_size", "unlimited");
    }

    public static String getNohupLogConfig() {
        return get("nohupLogConfig", null);
    }

    /**
     * The script path configured as "shell.&lt;name&gt;", or null.
     */
    public static String getShellFile(String name) {
        // The key is built from the name: getShellFile("start") reads shell.start.
        return get("shell." + name, null);
    }

    public static String getSubFilter() {
        return get("subFilter", "adbe.pkcs7.detached");
    }

    /**
     * Comma separated bank ID prefixes that PBCUtil.checkBankid lets through; null when unset.
     */
    public static String[] getNocheckBankid() {
        String v = get("nocheckBankid", null);
        if (v == null) return null;
        // Split on commas and trimmed: "6225, 6228" yields {"6225", "6228"}.
        String[] ids = v.split(",");
        for (int i = 0; i < ids.length; i++)
            ids[i] = ids[i].trim();
        return ids;
    }

    public static byte[] getSM3pucID() {
        return getBytes("sm3pucID");
    }

    public static byte[] getSM3SignpucID() {
        return getBytes("sm3SignpucID");
    }

    public static int getProjectID() {
        return getInt("projectID", 0);
    }

    public static int threadPoolCore() {
        return getInt("threadPoolCore", 10);
    }

    public static int threadPoolMax() {
        return getInt("threadPoolMax", 100);
    }

    public static int getThreadPoolQueue() {
        return getInt("threadPoolQueue", 100);
    }

    /**
     * Comma separated hours (0-23) at which cached CRLs are dropped; none when unset.
     */
    public static int[] getCrlCleanTimes() {
        String v = get("crlCleanTimes", null);
        // Unset gives an empty array, never null, so callers can loop without a check.
        if (v == null) return new int[0];
        String[] hs = v.split(",");
        int[] r = new int[hs.length];
        for (int i = 0; i < hs.length; i++) {
            try {
                r[i] = Integer.parseInt(hs[i].trim());
            } catch (NumberFormatException e) {
                // An entry that is not a number becomes -1, which matches no hour from 0 to 23:
                // "2, x, 14" yields {2, -1, 14}.
                r[i] = -1;
            }
        }
        return r;
    }

    public static long getReloadCRLInterval() {
        // Like the other intervals below, a missing or non-numeric value yields 60000.
        return getLong("reloadCRLInterval", 60000L);
    }

    public static long getServiceInfoCollectInterval() {
        return getLong("serviceInfoCollectInterval", 60000L);
    }

    public static long getTaskQueueWatchInterval() {
        return getLong("taskQueueWatchInterval", 60000L);
    }

    /**
     * SynConfig.isSynFW reads this, so sync is off unless inSynFW is "true".
     */
    public static boolean getInSynFW() {
        return getBoolean("inSynFW", false);
    }

    public static boolean getSYN_HeartBeat() {
        return getBoolean("syn_heartBeat", false);
    }

    public static boolean isCatchHandler() {
        return getBoolean("catchHandler", false);
    }

    public static boolean isCheckBankID() {
        return getBoolean("checkBankID", false);
    }

    public static boolean isCheckCertValidity() {
        return getBoolean("checkCertValidity", true);
    }

    public static boolean isDebug() {
        return getBoolean("debug", false);
    }

    public static boolean isDeleteRAWCert() {
        return getBoolean("deleteRAWCert", false);
    }

    public static boolean isIssuerDNCaseMatch() {
        return getBoolean("issuerDNCaseMatch", true);
    }

    public static boolean isPrintST() {
        return getBoolean("printST", true);
    }

    public static boolean isReturnSignResult() {
        return getBoolean("returnSignResult", false);
    }

    public static boolean isReturnVerifyResult() {
        return getBoolean("returnVerifyResult", false);
    }

    public static boolean isRsaEncUsingQ7() {
        return getBoolean("rsaEncUsingQ7", false);
    }

    public static boolean isSm2EncUsingQ7() {
        return getBoolean("sm2EncUsingQ7", false);
    }

    public static boolean isSave() {
        return getBoolean("save", false);
    }

    public static boolean isSupportIssuerKid() {
        return getBoolean("supportIssuerKid", false);
    }

    public static boolean isUsehardkeystore() {
        return getBoolean("usehardkeystore", false);
    }

    public static boolean isUsingCImp() {
        return getBoolean("usingCImp", false);
    }

    public static void setWangLianGenRandomKey(boolean b) {
        wangLianGenRandomKey = b;
    }
}
