/*
 * Sets up the crypto backend once at startup. In "hard" algorithm mode it builds a HardCryptoImpl
 * from the admin config's library, token and password, hands it to NetSignImpl, and loads the
 * algorithm file in hard mode; in any other mode it loads the same file in soft mode.
 * generatePKCS10CSR relies on the HardCryptoImpl stored by initialize and records each label it
 * used in a shared list, which getKeyLabels returns. descroy releases the hardware handle and
 * clears the field.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.AlgorithmUtil;
import cn.com.brivotia.netsign.crypto.util.HardCryptoImpl;
import cn.com.brivotia.netsign.frame.config.AdminConfig;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CryptoManager {
	
	/**
	 * Relative path, resolved against the server home by Global.homePath in both branches of
	 * initialize.
	 */
	private final static String ALGORITHM_FILE_PATH = "config/algorithm.xml";

	private static HardCryptoImpl hardCryptoImpl = null;
	
	private static List keyLabels = new ArrayList();
	
	private static void initLabels() throws CryptoException {
		String[] labels = null;
        if(labels != null) {
      	  for(int i= 0 ; i < labels.length; i++) {
      		  keyLabels.add(labels[i]);
      	  }
        }
	}

	public static void initialize() throws CryptoException {

		AdminConfig config = ConfigManager.getAdmin();

		if (ExtendedConfig.getAlgMode().equals("hard")) {
			
			Properties p = new Properties();

			p.setProperty("libname", config.getLib());

			p.setProperty("tokenname", config.getToken());

			p.setProperty("tokenpassowrd", config.getPwd());

			hardCryptoImpl = new HardCryptoImpl(p);

			// The handler is published to NetSignImpl before the algorithm table is loaded.
			NetSignImpl.setHardCryptoHandler(hardCryptoImpl);
			
			initLabels();
			
			AlgorithmUtil.initialize(Global.homePath(ALGORITHM_FILE_PATH), "hard");
		} else {
			AlgorithmUtil.initialize(Global.homePath(ALGORITHM_FILE_PATH), "soft");
		}

	}

	public static void descroy() throws CryptoException {
		// The null check means a call in soft mode, or a second call, never reaches DestoryICK.
		if(hardCryptoImpl != null)
			hardCryptoImpl.DestoryICK();
		hardCryptoImpl = null;
	}
	
	public static HardCryptoImpl getHardCryptoImpl() {
		return hardCryptoImpl;
	}
	
	public static synchronized String generatePKCS10CSR(String subject, int keySize, String label) throws CryptoException {
		// The label is turned into bytes with the platform default charset, and it is added to
		// keyLabels only after the CSR call returns, so a failed call leaves the list unchanged.
		String result = hardCryptoImpl.generatePKCS10CSR(subject, keySize, label.getBytes());
		keyLabels.add(label);
		return result;
	}
	
	public static String[] getKeyLabels() {
		// Copies into a new array, so later additions do not show in an array already returned.
		return (String[])keyLabels.toArray(new String[keyLabels.size()]);
	}

}
