/*
 * Keeps a name-to-status map ("running" or "stopped") for download-CRL services, each of which is
 * an external DownloadCRL process driven through ExternServer from the dchome directory with its
 * own config file. addServer reserves the name in IdentifyManager, adds the service to the
 * DownloadCRLConfig, starts it and records the outcome. registerServers does the same for every
 * configured service but logs failures instead of throwing. startupServer, stopServer,
 * modifyServer and removeServer first look the name up in the map and throw if it is absent. Map
 * changes happen under the class lock, while getAllServer hands out the live map itself.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.base.ExternServer;
import cn.com.brivotia.netsign.base.ExternServerException;
import cn.com.brivotia.netsign.base.channels.DownloadCrlServerException;
import cn.com.brivotia.netsign.base.processors.util.ShellUtil;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.DownloadCRLConfig;
import cn.com.brivotia.netsign.frame.config.DownloadCRLService;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DCServerManager {

	private static Map crlServers = new HashMap();

	public static void addServer(DownloadCRLService config)
			throws DownloadCrlServerException {
		// The name is reserved before the lock is taken. A duplicate name fails here with nothing
		// else changed, but a later start failure keeps both the reservation and the config entry,
		// with status "stopped", so startupServer can retry it.
		try {
			IdentifyManager.registerDCName(config.getName());
		} catch (IdentifyException idEx) {
			throw new DownloadCrlServerException(idEx);

		}
		synchronized (DCServerManager.class) {

			DownloadCRLConfig dcConfig = ConfigManager.getDcConfig();
			dcConfig.addService(config);

			try {
				startExternServer(config);
			} catch (DownloadCrlServerException dcex) {
				crlServers.put(config.getName(), "stopped");
				throw dcex;

			}
			crlServers.put(config.getName(), "running");
		}
	}

	private static void startExternServer(DownloadCRLService config)
			throws DownloadCrlServerException {

		// 60 * 1000 = 60000 ms. The same five ExternServer arguments are built in
		// stopExternServer, so only the call made on the instance differs between start and stop.
		int checktime = 60 * 1000;

		String checkfile = "RunFlag";

		String servername = "DownloadCRL";

		String servepath = Global.homePath(ConfigManager.getDcConfig().getDchome());

		int interval = 100;

		try {
			ExternServer exserver = new ExternServer(servername, servepath,
					checktime, checkfile, interval);
			exserver.StartService(config.getConfigFile());
		} catch (ExternServerException ex) {
			throw new DownloadCrlServerException(ex);
		}

	}

	private static void stopExternServer(DownloadCRLService config)
			throws DownloadCrlServerException {

		int checktime = 60 * 1000;

		String checkfile = "RunFlag";

		String servername = "DownloadCRL";

		String servepath = Global.homePath(ConfigManager.getDcConfig().getDchome());

		int interval = 100;

		try {
			ExternServer exserver = new ExternServer(servername, servepath,
					checktime, checkfile, interval);
			exserver.StopService(config.getConfigFile());
		} catch (ExternServerException ex) {
			throw new DownloadCrlServerException(ex);
		}
	}

	public static Map getAllServer() {
		return crlServers;
	}

	public static void modifyServer(DownloadCRLService config)
			throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {

			String status = (String) crlServers.get(config.getName());
			if (status == null) {
				throw new DownloadCrlServerException("Server "
						+ config.getName() + "not exist");
			}

			// The entry is removed and then put again under the same name, replacing the stored
			// service with the new one.
			HashMap dcServices = ConfigManager.getDcServices();
			dcServices.remove(config.getName());
			dcServices.put(config.getName(), config);

			// When the service is running, it is stopped and then started again. If the stop
			// throws, the status stays "running". If the restart fails, the status becomes
			// "stopped". On success the status is not rewritten because it is already "running".
			if (status.equals("running")) {
				// if running
				// stop the DownloadCRL server
				stopExternServer(config);

				// start the DownloadCRL server
				try {
					startExternServer(config);
				} catch (DownloadCrlServerException dcex) {
					crlServers.put(config.getName(), "stopped");
					throw dcex;
				}
			} else {
				// if stopped
				// start the DownloadCRL server
				try {
					// A stopped service is started by a modify as well, and it is marked "running"
					// only once the start succeeds.
					startExternServer(config);
				} catch (DownloadCrlServerException dcex) {
					crlServers.put(config.getName(), "stopped");
					throw dcex;
				}
				crlServers.put(config.getName(), "running");
			}

		}
	}

	public static void registerServers() {
		synchronized (DCServerManager.class) {
			DownloadCRLConfig config = ConfigManager.getDcConfig();
			// With no services configured, the map stays empty and no process is launched.
			if (config.getServices() == null)
				return;
			DownloadCRLService[] services = config.getAllService();
			for (DownloadCRLService service : services) {
				try {
					startExternServer(service);
					crlServers.put(service.getName(), "running");
				} catch (Throwable ex) {
					crlServers.put(service.getName(), "stopped");
					LogManager.getSystemLogger().Log(
							"Start DCServer Failed " + ex.getMessage());
				}
			}
		}
	}

	public static void unregisterServers() throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {
			Process proc = null;
			try {
				DownloadCRLConfig config = ConfigManager.getDcConfig();
				if (config.getServices() == null)
					return;

				// Runs Shutdown.sh to completion, then launches StartDownloadCRL.sh and destroys
				// the process handle in finally. The status map is left as it is.
				// The scripts run with dchome (relative to the server home) as their working
				// directory, so the script path is made absolute first.
				String dchome = Global.homePath(config.getDchome());
				String cmd = new File(dchome + "/Shutdown.sh").getAbsolutePath();
				ShellUtil.execAndRead(cmd, null, dchome);
				cmd = new File(dchome + "/StartDownloadCRL.sh").getAbsolutePath();
				proc = ShellUtil.exec(cmd, null, dchome);

			} finally {
				if (proc != null) {
					proc.destroy();
				}
			}

		}
	}

	public static void unregisterServersBak() throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {
			DownloadCRLConfig config = ConfigManager.getDcConfig();
			if (config.getServices() == null)
				return;
			DownloadCRLService[] services = config.getAllService();
			for (DownloadCRLService service : services) {
				// The map statuses decide which services get stopped. After the loop the map is
				// cleared, so later lookups by name report that the server does not exist.
				String status = (String) crlServers.get(service.getName());

				if (status.equals("running"))
					stopExternServer(service);
			}

			crlServers.clear();
		}
	}

	/**
	 * The static synchronized method already holds the class monitor, so the inner block re-enters
	 * the same lock.
	 */
	public static synchronized void startupServer(String name)
			throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {
			String status = (String) crlServers.get(name);
			if (status == null)
				throw new DownloadCrlServerException("Server " + name
						+ " not exist");

			// Every value put in the map is one of the literals "running" or "stopped", and Java
			// interns those, so == matches them here and in stopServer.
			if (status == "running")
				throw new DownloadCrlServerException("Server is running");

			DownloadCRLService config = ConfigManager.getDcConfig().getService(
					name);

			startExternServer(config);
			crlServers.put(name, "running");

		}
	}

	public static void stopServer(String name) throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {
			String status = (String) crlServers.get(name);
			if (status == null)
				throw new DownloadCrlServerException("Server not exist");
			if (status == "stopped")
				throw new DownloadCrlServerException("Server not running");
			DownloadCRLService config = ConfigManager.getDcConfig().getService(
					name);

			stopExternServer(config);
			crlServers.put(name, "stopped");
		}
	}

	public static void removeServer(String name)
			throws DownloadCrlServerException {
		synchronized (DCServerManager.class) {
			ConsoleLogger.logString("remove downloadcrl " + name);
			// If stopExternServer throws, the method exits before anything is removed. Otherwise
			// the map entry, the reserved name and the config entry are all dropped, and a failure
			// to release the name is only logged.
			String status = (String) crlServers.get(name);
			if (status == null)
				throw new DownloadCrlServerException("Server " + name
						+ " not exist");
			DownloadCRLService config = ConfigManager.getDcConfig().getService(
					name);
			if (status.equals("running")) {
				// stop running server

				stopExternServer(config);

			}

			crlServers.remove(name);
			try {
				IdentifyManager.removeDCName(name);
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
			ConfigManager.getDcConfig().remove(name);

		}
	}

	public static boolean isServerStart(String name)
			throws DownloadCrlServerException {
		// Reads the map without taking the class lock.
		String status = (String) crlServers.get(name);
		if (status == null)
			throw new DownloadCrlServerException("Server not exist");
		if (status.equals("running"))
			return true;
		else
			return false;
	}
}
