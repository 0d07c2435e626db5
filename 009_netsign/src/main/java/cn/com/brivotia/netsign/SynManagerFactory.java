package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;

/**
 * Gives the sync manager when the extension config turns sync (InSynFW) on.
 */
public class SynManagerFactory {

	/**
	 * Null when sync is off, else the sync manager of the RAW-cert lists (peers in nssyn.xml).
	 */
	public static SynManager getSynManager() {
		// Callers must handle null here, since sync being off is the normal case.
		if (!ExtendedConfig.getInSynFW()) {
			return null;
		}
		return PBCRAWCertSynManagerFactory.getSynManager();
	}
}
