/*
 * Holds the program's parsed configuration in static fields so any code can read it through static
 * getters once load has run. load reads a fixed list of files from one directory in sequence, each
 * parsed by its own config class, and caches both the parsed object and the map it exposes. A
 * parsed flag turns later load calls into no-ops until reload clears it. load4DC refreshes only
 * the CRL-download and trust-field settings and leaves the flag alone, and the setters let callers
 * replace any cached value directly.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;
import cn.com.brivotia.netsign.raadapter.RAAdapterConfig;
import cn.com.brivotia.netsign.synfwimpl.config.SynConfigLoader;

import java.io.File;
import java.util.HashMap;

public class ConfigManager {
    private static AdminConfig admin;
    private static ServiceConfig service;
    private static HashMap services;
    private static DownloadCRLConfig dcConfig;
    private static HashMap dcServices;
    private static KeyStoreConfig keyStore;
    private static HashMap keys;
    private static TrustConfig trustConfig;
    private static HashMap trustFields;
    /**
     * Guards load; it becomes true only after every file in load has been read without an
     * exception, because setParsed(true) is the final step.
     */
    private static boolean parsed = false;
    private static ResourcesConfig rsConfig;
    private static ProcessorPolicyConfig ppConfig;
    private static String configPath;

    public static ProcessorPolicyConfig getPpConfig() {
        return ppConfig;
    }

    public static void setPpConfig(ProcessorPolicyConfig ppConfig) {
        ConfigManager.ppConfig = ppConfig;
    }

    public static ResourcesConfig getResourcesConfig() {
        return rsConfig;
    }

    public static AdminConfig getAdmin() {
        return admin;
    }


    public static void setAdmin(AdminConfig admin) {
        ConfigManager.admin = admin;
    }


    public static DownloadCRLConfig getDcConfig() {
        return dcConfig;
    }


    public static void setDcConfig(DownloadCRLConfig dcConfig) {
        ConfigManager.dcConfig = dcConfig;
    }


    public static HashMap getDcServices() {
        return dcServices;
    }


    public static void setDcServices(HashMap dcServices) {
        ConfigManager.dcServices = dcServices;
    }


    public static HashMap getKeys() {
        return keys;
    }


    public static void setKeys(HashMap keys) {
        ConfigManager.keys = keys;
    }


    public static KeyStoreConfig getKeyStore() {
        return keyStore;
    }


    public static void setKeyStore(KeyStoreConfig keyStore) {
        ConfigManager.keyStore = keyStore;
    }


    public static boolean isParsed() {
        return parsed;
    }


    public static void setParsed(boolean parsed) {
        ConfigManager.parsed = parsed;
    }

    public static ServiceConfig getService() {
        return service;
    }

    public static void setService(ServiceConfig service) {
        ConfigManager.service = service;
    }


    public static HashMap getServices() {
        return services;
    }

    public static void setServices(HashMap services) {
        ConfigManager.services = services;
    }


    public static TrustConfig getTrustConfig() {
        return trustConfig;
    }

    public static void setTrustConfig(TrustConfig trustConfig) {
        ConfigManager.trustConfig = trustConfig;
    }


    public static HashMap getTrustFields() {
        return trustFields;
    }

    public static void setTrustFields(HashMap trustFields) {
        ConfigManager.trustFields = trustFields;
    }

    /**
     * Clearing the flag first is what makes load re-read every file; without it load would return
     * at once. Both methods are synchronized on the class, so a reload cannot interleave with
     * another load or load4DC.
     */
    public synchronized static void reload(String configDir) {
        ConsoleLogger.logString("reload configs");
        setParsed(false);
        load(configDir);
    }

    /**
     * Re-parses only downloadcrl.xml and trustfield.xml, replacing those two objects and the maps
     * taken from them; the parsed flag and all other cached settings stay as they were.
     */
    public synchronized static void load4DC(String configDir) {
        dcConfig = DownloadCRLConfig.parse(getConfigFile(configDir, "downloadcrl.xml"));
        dcServices = dcConfig.getServices();
        trustConfig = TrustConfig.parse(getConfigFile(configDir, "trustfield.xml"));
        trustFields = trustConfig.getTrustFields();
    }

    /**
     * Null when bjcpkey.xml exists in neither the given directory nor the fallback config
     * directory, so callers of getBJCPKeyConfig must handle null.
     */
    private static BJCPKeyConfig bjcpkey;
	public static BJCPKeyConfig getBJCPKeyConfig() {
		return bjcpkey;
	}

    public synchronized static void load(String configDir) {
        if (!isParsed()) {
            // Recorded before any parsing, so it holds the new directory even if a later file
            // fails.
            configPath = configDir;
            System.out.println("Load extension config...");
            // If any parse below throws, load exits with the earlier fields already replaced and
            // parsed still false, so the next load call starts over from extension.properties.
            ExtendedConfig.load(getConfigFile(configDir, "extension.properties"));
            System.out.println("Load admin config...");
            admin = AdminConfig.parse(getConfigFile(configDir, "nsadmin.xml"));
            System.out.println("Load downloadcrl config...");
            dcConfig = DownloadCRLConfig.parse(getConfigFile(configDir, "downloadcrl.xml"));
            dcServices = dcConfig.getServices();
            System.out.println("Load trustfield config...");
            trustConfig = TrustConfig.parse(getConfigFile(configDir, "trustfield.xml"));
            trustFields = trustConfig.getTrustFields();
            System.out.println("Load keystore config...");
            keyStore = KeyStoreConfig.parse(getConfigFile(configDir, "keystore.xml"));
            keys = keyStore.getKeyList();
            System.out.println("Load service config...");
            service = ServiceConfig.parse(getConfigFile(configDir, "service.xml"));
            services = service.getServices();
            System.out.println("Load Resources config...");
            rsConfig = ResourcesConfig.parse(getConfigFile(configDir,"resources.xml"));
            System.out.println("Load ProcessorPolicy config...");
            // The name carries its own leading slash, so the built path contains two separators,
            // as in dir + "//processorpolicy.conf".
            ppConfig = ProcessorPolicyConfig.parse(getConfigFile(configDir, "/processorpolicy.conf"));
            System.out.println("Load syn config...");
            SynConfigLoader.load(getConfigFile(configDir, "nssyn.xml"));
            System.out.println("Load week algorithm config...");
            WeekAlgConfig.parse(getConfigFile(configDir, "weekalg.xml"));
            System.out.println("Load RAAdapter config...");
            RAAdapterConfig.load(getConfigFile(configDir, "raadapter.properties"));
            System.out.println("Load BJCP key config...");
            String bjcpFile = getConfigFile(configDir, "bjcpkey.xml");
            // Checking existence first makes this file optional, unlike the others, which are
            // passed to their parsers whether or not the chosen path exists.
            bjcpkey = new File(bjcpFile).exists() ? BJCPKeyConfig.parse(bjcpFile) : null;
            
            
            setParsed(true);
        }
    }

    // Falls back to the relative "config" directory when the file is missing in filePath
    private static String getConfigFile(String filePath, String fileName) {
        // For ("/opt/ns", "service.xml") this returns "/opt/ns/service.xml" if that file exists,
        // otherwise "config/service.xml" without checking that the fallback exists.
        String cf = filePath + "/" + fileName;
        File f = new File(cf);
        if(f.exists()){
            return cf;
        }
        else{
            return "config/" + fileName;
        }

    }

    public static void main(String[] args) {

    }
}
