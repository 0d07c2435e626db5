package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.base.channels.BasicChannel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.config.parser.ConfigParserException;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.ChannelManager;
import cn.com.brivotia.netsign.manager.DCServerManager;

import java.util.Iterator;

/**
 * The server's configuration (the files of the config folder, loaded by
 * frame.config.ConfigManager) and its admin channels. As a thread it starts the CRL download
 * servers that downloadcrl.xml names.
 */
public class Config extends AbstractManager implements Runnable {
	private static Config instance;

	private String configPath;

	private boolean gcStarted = false;

	private Config(String configPath) {
		this.configPath = configPath;
	}

	/**
	 * Loads the config folder (again, should the JVM have loaded another one before) and keeps it as
	 * the server's config; also the old admin config (config/admin.xml: the key store of P10 requests
	 * and JKS imports), whose failure is reported, not fatal.
	 */
	public static synchronized Config getInstance(String configPath) {
		// The folder is reloaded first, so the old admin config and every later reader see this
		// folder.
		ConfigManager.reload(configPath);
		try {
			// Fully qualified because manager.ConfigManager is a different class from the imported
			// frame.config.ConfigManager.
			cn.com.brivotia.netsign.manager.ConfigManager.loadAdminConfig();
		} catch (ConfigParserException e) {
			ConsoleLogger.logException(e, "Old admin config (config/admin.xml) cannot be loaded");
		}
		// Each call replaces the instance; getInstance() returns null until the first call.
		instance = new Config(configPath);
		return instance;
	}

	public static synchronized Config getInstance() {
		return instance;
	}

	public String getConfigPath() {
		return configPath;
	}

	public void run() {
		// Runs on whatever thread executes this Runnable; nothing here starts one.
		DCServerManager.registerServers();
	}

	/**
	 * Stops and forgets the admin channels.
	 */
	public void clearChannels() {
		// Each channel is removed from the live map even when stopping it failed, so a failed stop
		// is not retried.
		Iterator it = ChannelManager.getAdminChannels().values().iterator();
		while (it.hasNext()) {
			try {
				((Channel) it.next()).stopChannel();
			} catch (ChannelException e) {
				ConsoleLogger.logException(e);
			}
			it.remove();
		}
	}

	/**
	 * Opens the admin port of nsadmin.xml and starts serving it.
	 */
	public void addChannel(AdminChannelConfig config) throws ChannelException {
		BasicChannel channel = new BasicChannel();
		// Registered before it starts, so it is counted and clearChannels can stop it even if
		// startChannel throws.
		ChannelManager.registerAdminChannel(channel);
		channel.startChannel();
	}

	/**
	 * nsadmin.xml names no alarm server, so there is nothing to connect to.
	 */
	public void connectAlarmServer() {
		ConsoleLogger.logString("No alarm server configured");
	}

	public int getChannelCount() {
		return ChannelManager.getAdminChannels().size();
	}

	public void setGCStarted(boolean gcStarted) {
		this.gcStarted = gcStarted;
	}
}
