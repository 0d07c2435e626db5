package cn.com.brivotia.netsign.base;

/**
 * The CRLs of a trust field could not be loaded.
 */
public class DownLoadCRLException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable between builds.
	 */
	private static final long serialVersionUID = 1L;

	public DownLoadCRLException(String msg) {
		super(msg);
	}
}
