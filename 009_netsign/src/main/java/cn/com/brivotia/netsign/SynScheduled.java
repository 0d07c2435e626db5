package cn.com.brivotia.netsign;

/**
 * The scheduled sync jobs with the management server (NISM).
 */
public class SynScheduled {

	/**
	 * Reached only through a sync manager, which this server cannot give (see SynManagerFactory).
	 */
	public void sync_CRLV1() throws Exception {
		// Always throws, so every run of this job ends in this exception.
		throw new Exception("This server has no sync framework (NISM client)");
	}
}
