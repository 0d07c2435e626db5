package cn.com.brivotia.synfw;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the sync framework, read from nssyn.xml by SynConfigLoader: the name and auth code of this server and
 * its peers (HostOfRAWCert). Sync is on when the extension config turns it on (inSynFW).
 */
public class SynConfig {
	private static String localName;
	private static String authCode;
	/**
	 * Empty until setConfig runs, so greetings and tasks reach no peer before then.
	 */
	private static List hosts = new ArrayList();

	public static boolean isSynFW() {
		return ExtendedConfig.getInSynFW();
	}

	/** The name this server signs its sync messages with; its peers know it under this name. */
	public static String getLocalName() {
		return localName;
	}

	/** The auth code of this server's sync messages. */
	public static String getAuthCode() {
		return authCode;
	}

	public static List getHosts() {
		return hosts;
	}

	/**
	 * Swaps the peer list as a whole. A loop already over getHosts keeps the list it started with.
	 */
	public static synchronized void setConfig(String name, String code, List peers) {
		localName = name;
		authCode = code;
		hosts = peers;
	}
}
