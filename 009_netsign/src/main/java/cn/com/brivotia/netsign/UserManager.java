package cn.com.brivotia.netsign;

/**
 * The users of the admin port as a manager NetSignServer registers; the admin port knows no users, so it holds none.
 */
public class UserManager extends AbstractManager {
	/**
	 * One shared instance, built at class load; getInstance always returns it.
	 */
	private static final UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}
}
