package cn.com.brivotia.netsign.frame.util.map;

/**
 * A key names a position the map does not have, or a map is made without keys.
 */
public class MultiKeyMapException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller of put and searchValues must handle a bad key position.
	 */
	public MultiKeyMapException(String msg) {
		super(msg);
	}
}
