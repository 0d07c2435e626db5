package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.processors.ProcessorException;
import cn.com.brivotia.netsign.jmx.TaskQueue;
import cn.com.brivotia.netsign.manager.ChannelManager;
import cn.com.brivotia.netsign.manager.ProcessManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Server-wide state: the server home, the registered processors and service channels, the crypto
 * library, the thread pool size, the task queue and the started flag.
 */
public class Global extends AbstractManager {
	/** System property naming the server home. */
	public static final String SERVER_HOME_SYSTEM_VARIABLE = "netsign.home";

	/** The extension config, relative to the server home. */
	public static final String SERVERCONF = "config" + File.separator + "extension.properties";

	/** The config folder, relative to the server home. */
	public static final String CONFIG_PATH = "config";

	/** Folder of the processor templates, relative to the server home: one file per processor offered. */
	public static final String PROCESSORS_TEMPLATE_PATH = "processors";

	/** A processor template is named after the processor class with this extension. */
	public static final String PROCESSORS_TEMPLATE_EXT = ".processor";

	/**
	 * Created when the class loads; getInstance always returns this one object.
	 */
	private static final Global instance = new Global();

	private String serverHome;

	private CryptoImpl crypto;

	private int threadPoolSize;

	private TaskQueue taskQueue;

	private boolean started = false;

	public static Global getInstance() {
		return instance;
	}

	/**
	 * The version of each part, by artifact id, as far as the jar's manifest tells it.
	 */
	public static HashMap getVersionHashMap() {
		HashMap versions = new HashMap();
		Package p = Global.class.getPackage();
		if (p != null && p.getImplementationVersion() != null) {
			// Only this one key is ever put; the map is empty when the manifest carries no
			// version.
			versions.put("infosec-mssse/netsign", p.getImplementationVersion());
		}
		return versions;
	}

	/**
	 * A file of the server home: a relative path is taken from the home once it is set, otherwise
	 * (and an absolute path always) as given.
	 */
	public static String homePath(String path) {
		// Read from the singleton, since this method is static.
		String home = instance.serverHome;
		// E.g. home "/opt/ns": "config/a.xml" gives "/opt/ns/config/a.xml"; "/etc/a.xml" is
		// returned as is; a null path gives null.
		if (home == null || path == null || new File(path).isAbsolute()) {
			return path;
		}
		// File joins with the platform separator.
		return new File(home, path).getPath();
	}

	public String getServerHome() {
		return serverHome;
	}

	public void setServerHome(String serverHome) {
		this.serverHome = serverHome;
	}

	/**
	 * Builds the processor of that name (a class of base.processors) and files it with
	 * ProcessManager.
	 */
	public void registerProcessor(String name) throws ProcessorException {
		ProcessManager.registerProcessor(name);
	}

	/**
	 * Stops and forgets the service channels.
	 */
	public void clearNsChannels() {
		// Each channel is stopped in turn; one that fails to stop is reported and does not keep
		// the rest running.
		Iterator it = ChannelManager.removeServerChannels().values().iterator();
		while (it.hasNext()) {
			try {
				((NSChannel) it.next()).stopChannel();
			} catch (Exception e) {
				cn.com.brivotia.netsign.logger.ConsoleLogger.logException(e);
			}
		}
	}

	public void registerNsChannel(String name, NSChannel channel) {
		ChannelManager.registerServerChannel(channel);
	}

	public int getNsChannelsCount() {
		// Counts the channels ChannelManager currently holds, not the calls to registerNsChannel.
		return ChannelManager.getServerChannels().size();
	}

	public void setCrypto(CryptoImpl crypto) {
		this.crypto = crypto;
	}

	/** -1 stands for unlimited. */
	public void setThreadPoolSize(int threadPoolSize) {
		// Stored as given; no range check, so any value besides -1 is taken as a size.
		this.threadPoolSize = threadPoolSize;
	}

	public void setTaskQueue(TaskQueue taskQueue) {
		this.taskQueue = taskQueue;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
