package cn.com.brivotia.netsign;

/**
 * Certificate extension definitions of the server. The server's config holds none, so loading
 * reads nothing and certificates are handled with the extensions the crypto provider knows.
 */
public class X509Extensions {
	private static final X509Extensions instance = new X509Extensions();

	public static X509Extensions getInstance() {
		return instance;
	}

	/**
	 * Does nothing, so it may be called any number of times and in any order.
	 */
	public void load() {
	}
}
