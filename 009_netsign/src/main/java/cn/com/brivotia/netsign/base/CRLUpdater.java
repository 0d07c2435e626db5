/*
 * Keeps a shared map of parsed CRLs, keyed by file name, for one CRL directory. run reloads the
 * whole directory every interval milliseconds, or once when interval is zero or less. getCRL
 * serves lookups and, in any mode but "all", refreshes single files on demand. The constructor
 * picks the load mode and may start one helper thread: a cache cleaner in "realtime" mode, or a
 * watcher that reloads expired entries every 30 minutes in "all" mode with distribution points on.
 * Each loop stops after shutdown sets the flag, at its next wake-up.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Map;

public class CRLUpdater implements Runnable {

	/**
	 * Supplied by the caller and written by run, getCRL, loadCRL and both helper threads. With
	 * distribution points off, a single "nocrldp" entry holds the CRLs of every file.
	 */
	private Map crllist = null;

	/**
	 * Checked once per pass by each loop; setting it does not cut a sleep short.
	 */
	private boolean shutdown = false;

	/**
	 * Milliseconds between the starts of two run passes; zero or less means a single pass.
	 */
	private int interval = 0;

	private String crlpath;

	private boolean useCRLDP = true;

	private CertificateFactory crlFact = null;

	private Thread catchCleaner;

	private Thread listWatcher;

	/**
	 * Set to "all" when distribution points are off, otherwise to the configured mode. Only "all"
	 * and "realtime" are tested against it.
	 */
	private String LOAD_MODE;

	@SuppressWarnings("unchecked")
	public CRLUpdater(Map crllist, String crlpath, int interval,
			boolean useCRLDP) {
		this.crllist = crllist;
		this.interval = interval;
		this.crlpath = crlpath;
		this.useCRLDP = useCRLDP;

		try {
			// If this fails, the error is only logged, crlFact stays null, and that null is what
			// later parsing receives.
			crlFact = CertificateFactory.getInstance("X.509FX", "INFOSEC");
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}
		if (useCRLDP) {
			this.LOAD_MODE = ExtendedConfig.getCRLLoadMode();
		} else {
			this.LOAD_MODE = "all";
		}

		if (LOAD_MODE.equals("realtime")) {
			catchCleaner = new Thread(new CatchCleaner());
			catchCleaner.setName(new StringBuilder("crl_catch_cleaner_for_")
					.append(crlpath).toString());
			catchCleaner.start();
		}

		// 定时检查并更新CRL列表
		if (LOAD_MODE.equals("all") && useCRLDP) {
			listWatcher = new Thread(new crllistWatcher());
			listWatcher.setName(new StringBuilder("crl_list_watcher_for_")
					.append(crlpath).toString());
			listWatcher.start();
		}
	}

	/**
	 * Appends ".crl" when it is missing, so "ca1" and "ca1.crl" reach the same key. In "all" mode
	 * it returns the cached entry, or null, without reading the disk. Otherwise a cached CRL is
	 * returned while checkValidity holds, or while the last disk check is within the reload
	 * interval. An uncached name is loaded from disk, and null is returned if no such file exists.
	 */
	public NetSignX509CRL getCRL(String crldp) {

		if (!crldp.endsWith(".crl")) {
			crldp = new StringBuilder(crldp).append(".crl").toString();
		}

		NetSignX509CRL crl = (NetSignX509CRL) (this.crllist.get(crldp));
		if (LOAD_MODE.equals("all")) {
			return crl;
		}

		if (crl != null) {
			if (crl.checkValidity()) {// old crl
				return crl;
			}

			if ((System.currentTimeMillis() - crl.getLastCheckTime()) <= ExtendedConfig
					.getReloadCRLInterval()) {
				return crl;
			}

			// Stamping before the file checks means a missing or unchanged file is not checked
			// again until another interval has passed.
			crl.setLastCheckTime(System.currentTimeMillis());

			File f = new File(new StringBuilder(crlpath).append("/").append(
					crldp).toString());
			if (!f.exists()) {
				return crl;
			}
			if (!crl.isNewFile(f)) {
				return crl;
			}
			NetSignX509CRL tmp = loadCRL(f);
			if (tmp != null) {
				return tmp;
			}
			return crl;

		} else {// new crl
			File f = new File(new StringBuilder(crlpath).append("/").append(
					crldp).toString());
			if (!f.exists()) {
				return null;
			}
			crl = loadCRL(f);
			if (crl != null) {
				return crl;
			}
			return null;
		}

	}

	/**
	 * Synchronized so that lookups, the watcher and run do not parse and store the same file at
	 * once. A valid cached entry is kept. Otherwise the file is parsed when it is uncached or when
	 * isNewFile reports a change, and the result replaces the entry. An invalid entry whose file
	 * is unchanged is returned as is, and a parse exception is logged and gives null.
	 */
	private synchronized NetSignX509CRL loadCRL(File crl) {

		NetSignX509CRL nscrl = (NetSignX509CRL) (this.crllist
				.get(crl.getName()));
		if (nscrl != null) {
			if (nscrl.checkValidity()) {
				return nscrl;
			}
		}

		try {
			if (nscrl == null) {
				nscrl = NetSignX509CRL.getInstance(crl, crlFact);
				if (nscrl != null) {
					this.crllist.put(crl.getName(), nscrl);
				}
			} else if (nscrl.isNewFile(crl)) {
				nscrl = NetSignX509CRL.getInstance(crl, crlFact);
				if (nscrl != null) {
					this.crllist.put(crl.getName(), nscrl);
				}
			}
			return nscrl;
		} catch (Exception e) {
			ConsoleLogger.logException(e, new StringBuilder("Load crl ")
					.append(crl.getAbsolutePath()).append(" failed").toString());
		}

		return null;
	}

	public void shutdown() {
		this.shutdown = true;
	}

	public static void main(String args[]) {
	}

	/**
	 * Wakes about once an hour and empties the whole cache when the current hour equals any
	 * configured clean hour. An hour listed twice clears twice.
	 */
	class CatchCleaner implements Runnable {
		public void run() {
			int[] cleanTimes = ExtendedConfig.getCrlCleanTimes();
			while (!shutdown) {
				try {
					Thread.sleep(1000 * 60 * 60L);
				} catch (Exception ex) {
				}

				int h = new Date().getHours();
				for (int i = 0, length = cleanTimes.length; i < length; i++) {
					if (cleanTimes[i] == h) {
						clear(0);
					}
				}
			}
		}

		/**
		 * When clearing throws, it pauses one second and recurses. Attempts run with times 0 to
		 * 99, so at most 100 are made before the call with times 100 logs failure.
		 */
		private void clear(int times) {
			try {
				if (times < 100) {
					crllist.clear();
					ConsoleLogger.logString(new StringBuilder(
							"Clear crl catch ").append(crlpath).append(
							" finished.").toString());
				} else {
					ConsoleLogger.logString(new StringBuilder(
							"Clear crl catch ").append(crlpath)
							.append(" failed.").toString());
				}
			} catch (Throwable t) {
				try {
					Thread.sleep(1000L);
				} catch (Exception ex) {
				}
				clear(times + 1);
			}
		}
	}

	// 此类定期检查CRL列表是否有效，失效时重新加载
	class crllistWatcher implements Runnable {
		/**
		 * Copies the keys first, so reloads can write to the map while it is being walked. Each
		 * entry that fails checkValidity is reloaded from its own stored file name.
		 */
		public void run() {
			while (!shutdown) {
				try {
					Thread.sleep(1800000L);
				} catch (Exception ex) {
				}
				String[] keys = (String[]) (crllist.keySet()
						.toArray(new String[0]));
				for (int i = 0, length = keys.length; i < length; i++) {
					try {
						NetSignX509CRL crl = (NetSignX509CRL) (crllist
								.get(keys[i]));
						if (!crl.checkValidity()) {
							File f = new File(crl.getFileName());
							loadCRL(f);
						}
					} catch (Exception ex) {
						ConsoleLogger.logException(ex);
					}

				}
			}
		}
	}

	/**
	 * Sleeps for interval minus the pass duration, never less than zero. For example, an interval
	 * of 60000 with a 15000 ms pass sleeps 45000 ms.
	 */
	public void run() {

		while (!shutdown) {
			long start = System.currentTimeMillis();
			try {
				this.updateCRLs();

			} catch (DownLoadCRLException e) {
				ConsoleLogger.logException(e);
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
			long end = System.currentTimeMillis();
			long sleep = interval - (end - start);
			sleep = sleep < 0 ? 0 : sleep;
			try {
				Thread.sleep(sleep);
			} catch (Exception e) {
			}
			if (interval <= 0) {
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void updateCRLs() throws DownLoadCRLException {

		File f = new File(crlpath);
		File[] crlFiles = f.listFiles();
		if (crlFiles != null) {
			ConsoleLogger.logStringForce(new StringBuilder(
					"Update crl files in ").append(f.getName()).append(
					" start...\nTotal files:").append(crlFiles.length).toString());

			try {

				NetSignX509CRL netsignCRL = new NetSignX509CRL();
				long now = System.currentTimeMillis();
				long sumSN = 0;

				for (int i = 0; i < crlFiles.length; i++) {
					// update crl list
					try {

						if (useCRLDP) {
							// load crl
							netsignCRL = loadCRL(crlFiles[i]);
							if (netsignCRL != null) {
								sumSN += netsignCRL.size();
								this.crllist.put(crlFiles[i].getName().toLowerCase(), netsignCRL);
							}

						} else {
							netsignCRL.addCRL(crlFiles[i], crlFact);
						}

						// Progress is logged once per hundred files, with the elapsed time in
						// whole seconds.
						if ((i + 1) % 100 == 0) {
							ConsoleLogger
									.logString(new StringBuilder(
											String.valueOf(i))
											.append(
													" crl files loaded. Using ")
											.append(
													(System
															.currentTimeMillis() - now) / 1000)
											.append(" seconds.").toString());
						}
					} catch (Exception ex) {
						ConsoleLogger.logException(ex, new StringBuilder(
								"load crl ").append(crlFiles[i].getName()).append(
								" failed.").toString());
					}

				}

				if (!useCRLDP) {
					netsignCRL.sort();
					this.crllist.put("nocrldp", netsignCRL);
					sumSN = netsignCRL.size();
				}

				ConsoleLogger.logStringForce(new StringBuilder(
						"Update crl files in ").append(f.getName()).append(
						" finished.\nTotal certificate revoked:")
						.append(sumSN).toString());

			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}

		} else {

			ConsoleLogger.logStringForce(new StringBuilder(
					"Update crl files in ").append(f.getName()).append(
					" start...\nTotal files:").append(0).toString());
		}
	}

}
