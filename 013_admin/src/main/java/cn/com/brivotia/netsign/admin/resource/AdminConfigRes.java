/*
 * Loads admin client settings once from the adminapi properties bundle into static fields that the
 * getters return. Until initialize succeeds, the getters return the defaults given at the field
 * declarations. initialize is synchronized and guarded by hasDone, so repeat calls do nothing. A
 * missing bundle, a missing IP or port key, or a non-numeric port throws AdminAPIException and
 * leaves hasDone false, so a later call retries. Fields already assigned before the failure keep
 * their new values. ClientID is optional and is null when absent.
 */
package cn.com.brivotia.netsign.admin.resource;

import cn.com.brivotia.netsign.admin.exception.AdminAPIException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdminConfigRes {
    /**
     * Set at the start of initialize before the helpers that read it, so those helpers depend on
     * that order.
     */
    private static ResourceBundle resBundle = null;
    private static boolean hasDone = false;
    private static String serverIP = "127.0.0.1";
    private static int managePort = 30001;
    private static int sysinfoPort = 8000;
    private static int p10Port = 8000;
    private static int dcPort = 8000;
    private static String clientId = null;
    
    private static ResourceBundle getResourceBundle() throws AdminAPIException {
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle("adminapi");
        } catch (MissingResourceException missEx) {
            throw new AdminAPIException("Can not Found Config File adminapi.properties");
        }
        return bundle;
    }
    
    private static String initServerIP() throws AdminAPIException {
        String value;
        try {
            value = resBundle.getString("ServerIP").trim();
        } catch (MissingResourceException ex) {
            throw new AdminAPIException("ServerIP can not be null");
        }
        return value;
    }

    private static int initServerPort(String serverPort) throws AdminAPIException {
        int value;
        try {
            // Trimming accepts surrounding spaces: " 30001 " yields 30001, while "30a" fails with
            // "is invalid".
            value = Integer.parseInt(resBundle.getString(serverPort).trim());
        } catch (MissingResourceException missEx) {
            throw new AdminAPIException(serverPort + " can not be null");
        } catch (NumberFormatException numEx) {
            throw new AdminAPIException(serverPort + " is invalid");
        }
        return value;
    }
    
    private static String initClientId() {
        String value;
        try {
            value = resBundle.getString("ClientID").trim();
        } catch (MissingResourceException missEx) {  
            // A missing ClientID is not an error; the getter then returns null.
            value = null;
        }
        return value;
    } 

    public static synchronized void initialize() throws AdminAPIException {        
        if (!hasDone) {
            resBundle = getResourceBundle();
            serverIP = initServerIP();
            managePort = initServerPort("ManagementPort");
            sysinfoPort = initServerPort("SystemInfoPort");
            p10Port = initServerPort("P10RequestPort");
            dcPort = initServerPort("DownloadCrlPort");
            clientId = initClientId();
            // Set last, so it becomes true only after every required key has loaded.
            hasDone = true;
        }
    }
    
    public static String getServerIP() {
        return serverIP;
    }

    public static int getManagementPort() {
        return managePort;
    }

    public static int getSystemInfoPort() {
        return sysinfoPort;
    }

    public static int getP10RequestPort() {
        return p10Port;
    }

    public static int getDownloadCrlPort() {
        return dcPort;
    }
    
    public static String getClientId() {
        return clientId;
    }    
}
