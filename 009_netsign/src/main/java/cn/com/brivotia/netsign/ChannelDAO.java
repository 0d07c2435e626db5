package cn.com.brivotia.netsign;

/**
 * Lists the channels of a channel store by name and looks each one up.
 */
public interface ChannelDAO {
	/**
	 * The names this store can look up.
	 */
	String[] list();

	/** The service channel of that name, built from its config; null if there is none. */
	NSChannel lookup(String name);

	/** The admin channel config of that name; null if there is none. */
	AdminChannelConfig lookupAdmin(String name);
}
