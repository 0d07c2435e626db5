package cn.com.brivotia.netsign;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.CryptoManager;
import cn.com.brivotia.netsign.manager.JKSManager;
import cn.com.brivotia.oscca.SDFJNI;

import java.security.Security;

/**
 * The server's crypto library: the "INFOSEC" provider, the algorithm tables and hardware handle
 * of CryptoManager, the SM2 module (SDFJNI), the keys of the key store that keystore.xml names
 * (JKSManager) and, when bjcpkey.xml is there, the BJCP keys (BJCPManager; a failure is reported,
 * not fatal).
 */
public class CryptoImpl {
	private static CryptoImpl instance;

	private CryptoImpl() {
	}

	/**
	 * The class lock makes set-up run at most once at a time, and only until it succeeds.
	 */
	public static synchronized CryptoImpl getInstance() throws CryptoException {
		if (instance == null) {
			// Added only when absent, so a provider already installed under this name is kept.
			if (Security.getProvider("INFOSEC") == null) {
				Security.addProvider(new InfosecProvider());
			}
			CryptoManager.initialize();
			SDFJNI.init();
			try {
				JKSManager.initJKS();
			} catch (Exception e) {
				// A key store failure is fatal and leaves instance null, so the next call repeats
				// CryptoManager and SDFJNI set-up.
				throw new CryptoException("Key store cannot be loaded: " + e.getMessage(), e);
			}
			// Without bjcpkey.xml the BJCP step is skipped entirely.
			if (ConfigManager.getBJCPKeyConfig() != null) {
				try {
					BJCPManager.loadKey();
				} catch (Exception e) {
					ConsoleLogger.logException(e, "BJCP keys cannot be loaded");
				}
			}
			// Set last, so a failure above never leaves a half-built instance visible.
			instance = new CryptoImpl();
		}
		return instance;
	}
}
