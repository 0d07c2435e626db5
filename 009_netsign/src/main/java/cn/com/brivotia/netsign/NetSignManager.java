package cn.com.brivotia.netsign;

/**
 * The service side of the server (its channels and processors) as a manager NetSignServer sets up for JMX.
 */
public class NetSignManager extends AbstractManager {
	/**
	 * One shared instance, built at class load; getInstance always returns it.
	 */
	private static final NetSignManager instance = new NetSignManager();

	public static NetSignManager getInstance() {
		return instance;
	}
}
