package cn.com.brivotia.netsign.synfwimpl;

/**
 * Gives the one sync manager of the RAW-cert lists.
 */
public class PBCRAWCertSynManagerFactory {
	/**
	 * Built when the class loads, and every caller shares this one instance.
	 */
	private static PBCRAWCertSynManager manager = new PBCRAWCertSynManager();

	public static PBCRAWCertSynManager getSynManager() {
		return manager;
	}
}
