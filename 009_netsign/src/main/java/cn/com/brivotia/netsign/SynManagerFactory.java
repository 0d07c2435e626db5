package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

/**
 * Gives the sync manager when the extension config turns sync (InSynFW) on.
 */
public class SynManagerFactory {

	/**
	 * Null when sync is off. This server holds no sync framework, so sync turned on stops the
	 * start with this error.
	 */
	public static SynManager getSynManager() {
		if (!ExtendedConfig.getInSynFW()) {
			return null;
		}
		throw new IllegalStateException("Sync (InSynFW) is on, but this server has no sync framework (NISM client)");
	}
}
