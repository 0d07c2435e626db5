package cn.com.brivotia.netsign;

/**
 * The admin side of the server (nsadmin.xml) as a manager NetSignServer sets up for JMX.
 */
public class AdminConfigManager extends AbstractManager {
	/**
	 * Created when the class loads; getInstance always returns this one object.
	 */
	private static final AdminConfigManager instance = new AdminConfigManager();

	public static AdminConfigManager getInstance() {
		return instance;
	}
}
