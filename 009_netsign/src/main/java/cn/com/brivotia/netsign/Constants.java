package cn.com.brivotia.netsign;

/**
 * Build facts the start-up banner shows; taken from the jar's manifest when it has them.
 */
public class Constants {
	/**
	 * getPackage can be null under some class loaders; that, like a manifest without a version,
	 * gives "unknown".
	 */
	public static final String COMPILED_ON = manifest(Constants.class.getPackage() == null ? null
			: Constants.class.getPackage().getImplementationVersion());

	/**
	 * Always "unknown", since null is passed.
	 */
	public static final String ALIGN_FOR_P10 = manifest(null);

	private static String manifest(String value) {
		return value == null ? "unknown" : value;
	}
}
