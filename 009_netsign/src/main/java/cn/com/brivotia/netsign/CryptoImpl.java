package cn.com.brivotia.netsign;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.manager.CryptoManager;
import cn.com.brivotia.netsign.manager.JKSManager;

import java.security.Security;

/**
 * The server's crypto library: the "INFOSEC" provider, the algorithm tables and hardware handle
 * of CryptoManager, and the keys of the key store that keystore.xml names (JKSManager).
 */
public class CryptoImpl {
	private static CryptoImpl instance;

	private CryptoImpl() {
	}

	public static synchronized CryptoImpl getInstance() throws CryptoException {
		if (instance == null) {
			if (Security.getProvider("INFOSEC") == null) {
				Security.addProvider(new InfosecProvider());
			}
			CryptoManager.initialize();
			try {
				JKSManager.initJKS();
			} catch (Exception e) {
				throw new CryptoException("Key store cannot be loaded: " + e.getMessage(), e);
			}
			instance = new CryptoImpl();
		}
		return instance;
	}
}
