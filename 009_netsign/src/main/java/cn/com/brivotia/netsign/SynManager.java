package cn.com.brivotia.netsign;

/**
 * Sync of certificates with the management server (NISM), which commands the other machines.
 */
public interface SynManager {
	/** Run mode after start in which the certificates are synced at start-up. */
	String NISM_STATUS_INITDATA = "initdata";

	void initSYN();

	boolean isOnline();

	/**
	 * The run mode after start; NISM_STATUS_INITDATA means the certificates are synced at
	 * start-up.
	 */
	String getStatusAfterStart();
}
