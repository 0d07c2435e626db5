package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.channels.factory.ChannelFactory;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.HashMap;

/**
 * The service channels of service.xml (loaded by frame.config.ConfigManager), each built by the
 * channel factory with the keys of the key store (JKS) that keystore.xml names.
 */
public class JKSChannelDAO implements ChannelDAO {

	/**
	 * Null when service.xml gave no services; otherwise every service name, in the map's iteration
	 * order rather than sorted.
	 */
	public String[] list() {
		HashMap services = ConfigManager.getServices();
		if (services == null) {
			return null;
		}
		return (String[]) services.keySet().toArray(new String[services.size()]);
	}

	/**
	 * A channel that cannot be built (e.g. its port is taken) is logged and null is returned.
	 */
	public NSChannel lookup(String name) {
		try {
			// A new channel on every call, so looking up one name twice gives two separate
			// channels.
			return (NSChannel) ChannelFactory.createServerChannel(name);
		} catch (ChannelException e) {
			ConsoleLogger.logException(e, "Service " + name + " cannot be initialized");
			return null;
		}
	}

	/**
	 * Always null: no admin channel config is given here.
	 */
	public AdminChannelConfig lookupAdmin(String name) {
		return null;
	}
}
