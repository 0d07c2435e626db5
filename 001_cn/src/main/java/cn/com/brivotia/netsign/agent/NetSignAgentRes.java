/*
 * Loads the agent's settings once from the netsignagent resource bundle and keeps them in static
 * fields, which the rest of the package reads through package-private getters. initialize reads
 * the bundle first, because every init helper reads resBundle. It then builds connection
 * properties for APIToServer, reads the client id, communicate mode and zip settings, and
 * generates a session key only when the communicate mode is 0. Fields keep their declared defaults
 * until initialize completes.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class NetSignAgentRes
{
    private static ResourceBundle resBundle      = null;

    /**
     * Set only after every step of initialize succeeds. An exception leaves it false, so the next
     * call starts over, including a second APIToServer.initConnections call.
     */
    private static boolean hasDone = false;
    /**
     * The default of 1 stays unless the CommunicateMode key parses; 0 is the only value acted on
     * here, by generating the key material.
     */
    private static int     communicateMode = 1;
    private static boolean zipMode = false;
    /**
     * Held in bytes; stays 200 when zip mode is off, because MinZipSize is read only when ZipMode
     * is true.
     */
    private static int     minZipSize = 200;
    /**
     * These three stay null unless the communicate mode is 0.
     */
    private static byte    secKey[] = null;
    private static byte    keyHash[] = null;
    private static byte    encSecKey[] = null;
    private static String  clientId = null;


    private static ResourceBundle getResourceBundle()
        throws NetSignAgentException
    {
        ResourceBundle res = null;
        try
        {
            // Looks up the base name netsignagent for the default locale, for example a
            // netsignagent.properties file on the classpath.
            res = ResourceBundle.getBundle("netsignagent");
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("Can not Found Config File netsignagent.properties");
        }
        return res;
    }

    private static String initServerIP()
        throws NetSignAgentException
    {
        try
        {
            return resBundle.getString("ServerIP").trim();
        }
        catch(MissingResourceException ex)
        {
            throw new NetSignAgentException("ServerIP can not be null");
        }
    }

    private static String initServerPort()
        throws NetSignAgentException
    {
        try
        {
            return resBundle.getString("ServerPort").trim();
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("ServerPort can not be null");
        }
    }

    private static int initCommunicateMode()
        throws NetSignAgentException
    {
        try
        {
            // A missing key and a non-numeric value such as "one" both end in
            // NetSignAgentException.
            return Integer.parseInt(resBundle.getString("CommunicateMode").trim());
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("CommunicateMode can not be null");
        }catch(NumberFormatException numEx){
            throw new NetSignAgentException("Invalid CommunicateMode value");
        }
    }

    private static String initMaxConnections()
        throws NetSignAgentException
    {
        try
        {
            return resBundle.getString("MaxConnections").trim();
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("MaxConnections can not be null");
        }
    }

    private static boolean initZipMode()
        throws NetSignAgentException
    {
        try
        {
            // Boolean.valueOf yields true only for "true" in any letter case; any other value that
            // is present, such as "yes", turns zip mode off.
            return Boolean.valueOf(resBundle.getString("ZipMode").trim()).booleanValue();
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("ZipMode can not be null");
        }
    }

    private static int initMinZipSize()
        throws NetSignAgentException
    {
        try
        {
            // The setting is in kilobytes: MinZipSize=4 gives 4096 bytes. Values above 2097151
            // overflow int and wrap, so 2097152 gives Integer.MIN_VALUE.
            return 1024 * Integer.parseInt(resBundle.getString("MinZipSize").trim());
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("MinZipSize can not be null");
        }catch(NumberFormatException numEx){
            throw new NetSignAgentException("Invalid MinZipSize value");
        }
    }

    private static void initSecKey()
        throws NetSignAgentException
    {
        String certFile = null;
        try
        {
            certFile = resBundle.getString("ServerEncCert").trim();
        }
        catch(MissingResourceException missEx)
        {
            throw new NetSignAgentException("ServerEncCert can not be null");
        }
        try
        {
            // Needs a security provider registered under the name INFOSEC; otherwise getInstance
            // throws, and the error is reported as a key generation error.
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "INFOSEC");
            X509Certificate cert = (X509Certificate)factory.generateCertificate(new FileInputStream(certFile));

            // A new 128-bit RC4 key is made on each initialization, and its SHA1 hash and its
            // encryption under the certificate's RSA public key are kept alongside it.
            secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4,128);
            keyHash = SoftCryptoImpl.hash("SHA1", secKey);
            encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(cert.getPublicKey(),secKey);
        }
        catch(FileNotFoundException fileEx)
        {
            throw new NetSignAgentException((new StringBuffer("Can not found cert file: ")).append(certFile).toString());
        }
        catch(Exception ex)
        {
            throw new NetSignAgentException((new StringBuffer("Generate SecKey Error: ")).append(ex.getMessage()).toString());
        }
    }

    /**
     * Optional: returns null when ClientID is absent instead of failing.
     */
    private static String initClientId()
    {
        try
        {
            return resBundle.getString("ClientID").trim();
        }
        catch(MissingResourceException missEx)
        {
        }
        return null;
    }

    /**
     * Defaults to "true" when UsedConnectionPool is absent.
     */
    private static String initPooledFlag()
    {
        try
        {
        	return resBundle.getString("UsedConnectionPool").trim();
        }
        catch(MissingResourceException missEx)
        {
        }
        return "true";
    }

    private static Properties initConnections()
            throws NetSignAgentException
    {
    	Properties p = new Properties();
    	p.setProperty("ip", NetSignAgentRes.initServerIP());
    	p.setProperty("port", NetSignAgentRes.initServerPort());
    	String pooledFlag = NetSignAgentRes.initPooledFlag();
    	p.setProperty("pooled", pooledFlag);
    	// MaxConnections is required only when pooling is on; with UsedConnectionPool=false, a
    	// missing MaxConnections key causes no error.
    	if("true".equalsIgnoreCase(pooledFlag)) {
    		p.setProperty("maxconn", NetSignAgentRes.initMaxConnections());
    	}
        return p;
    }

    /**
     * Being synchronized and checking hasDone means concurrent first calls load the settings once,
     * and calls after a success return at once.
     */
    static synchronized void initialize()
        throws NetSignAgentException
    {
        if(!hasDone)
        {		
            resBundle = getResourceBundle();
            
            // Connection settings are checked and handed over before any other setting is read, so
            // a missing ServerIP fails before the mode keys are looked at.
            APIToServer.initConnections(NetSignAgentRes.initConnections());
            
            clientId = initClientId();
            
            communicateMode = initCommunicateMode();
            
            zipMode = initZipMode();
            if(zipMode)
                minZipSize = initMinZipSize();
            if(communicateMode == 0)
                initSecKey();
            
            
            hasDone = true;
        }
    }

    static String getClientId()
    {
        return clientId;
    }

    static int getCommunicateMode(){
        return communicateMode;
    }

    static boolean isZipMode(){
        return zipMode;
    }

    static int getMinZipSize(){
        return minZipSize;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in later calls.
     */
    static byte[] getSecKey(){
        return secKey;
    }

    static byte[] getKeyHash(){
        return keyHash;
    }

    static byte[] getEncSecKey(){
        return encSecKey;
    }

}
