/*
 * Boots the signing server from main. load works out the home directory, loads configuration,
 * registers the logging singletons and prints a start-up banner to a writer. When exactly two
 * arguments are given, it then initialises the JCE provider, the crypto singleton, the RAW
 * certificate list, processors, synchronisation, channels, a garbage-collector thread and JMX
 * management beans, in that order. Most state lives in shared singletons such as Global,
 * ExtendedConfig and Config, which later steps read back, so the step order matters. The home
 * directory must be set before configuration is loaded, and the provider must be registered before
 * crypto is used. Static version, start-time and home values are read through static getters.
 */
package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;
import cn.com.brivotia.netsign.base.processors.ProcessorException;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.jmx.TaskQueue;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.logger.LoggerException;
import cn.com.brivotia.netsign.manager.RAWConfigManager;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;

@SuppressWarnings("all")
public class NetSignServer {

	/**
	 * Compared with the third argument in load; when they match, the version table is filled from
	 * Global instead of starting the server.
	 */
	private static final String PARAM_HELP = "-help";

	private static final String PARAM_VERSION = "-version";

	private static final String PARAM_START = "-start";

	private static String startedTime;

	private static long startTimeLong;
	
	/**
	 * Receives start-up messages. It is the file named by the second argument, or standard output
	 * when that file cannot be opened. main flushes it once load returns.
	 */
	PrintWriter startinfowriter;

	/**
	 * Set in initJMX and shared through Global so other components use the same queue.
	 */
	private TaskQueue tq = null;

	/**
	 * Maps artifact ids to version strings. It starts empty and is replaced by Global's version
	 * table only on the paths in load that see more than two arguments, so lookups return null
	 * until then.
	 */
	private static HashMap versions = new HashMap();

	/**
	 * Looks up this server's own fixed artifact key; the banner in load prints the result.
	 */
	public static String getVersion() {
		return (String) versions.get("infosec-mssse/netsign");
	}

	public static String getVersion(String artifactId) {
		return (String) versions.get(artifactId);
	}

	public static long getStartTime() {
		return startTimeLong;
	}

	public static String getStartedTime() {
		return startedTime;
	}

	/**
	 * Set in load from a system property or the working directory. loadConfig copies it into
	 * Global and ExtendedConfig when Global has no home yet.
	 */
	public static String SERVER_HOME = null;

	/**
	 * Seeds the home directory first when Global has none, because the extended config path, the
	 * Config path and later lookups are all built from Global's home. After that it loads extended
	 * config, the Config singleton and the X509 extension table.
	 */
	private void loadConfig(String configPath) {
		if (Global.getInstance().getServerHome() == null) {
			Global.getInstance().setServerHome(SERVER_HOME);
			ExtendedConfig.getInstance().setServerHome(SERVER_HOME);
		}
		ExtendedConfig.getInstance().load(
				Global.getInstance().getServerHome() + File.separator
						+ Global.SERVERCONF);

		Config.getInstance(Global.getInstance().getServerHome() + File.separator
				+ Global.CONFIG_PATH);

		X509Extensions.getInstance().load(); 
	}

	/**
	 * Registers one processor per template file, named by the file name up to its last dot. For
	 * example, a matching file a.b.x registers "a.b". The "/$/" marker in the template path
	 * becomes the platform separator. A missing directory makes list return null, and nothing is
	 * registered.
	 */
	private void registerProcessors() throws ProcessorException {
		String processorDir = cn.com.brivotia.util.StringUtil.replace(Global
				.getInstance().getServerHome()
				+ File.separator + Global.PROCESSORS_TEMPLATE_PATH,
				"/$/", File.separator);

		String fileList[] = new File(processorDir).list();

		for (int i = 0; fileList != null && i < fileList.length; i++) {
			String file = fileList[i];

			if (file.endsWith(Global.PROCESSORS_TEMPLATE_EXT)) {
				String tmpName = file.substring(0, file.lastIndexOf("."));
				Global.getInstance().registerProcessor(tmpName);
			}
		}
	}

	/**
	 * Empties both channel registries before loading, so they hold only what the DAOs list now.
	 * Config then runs on its own thread before admin channels are added to it.
	 */
	private void startChannels() throws ChannelException {
		Global.getInstance().clearNsChannels();
		Config.getInstance().clearChannels();
		this.loadNSChannels();
		new Thread(Config.getInstance()).start();
		this.loadAdminChannels();
	}

	/**
	 * Each listed name is looked up. A channel that resolves is registered in Global under that
	 * name and started at once; a name that resolves to null is skipped.
	 */
	private void loadNSChannels() {
		ChannelDAO cd = null;
		try {
			cd = new JKSChannelDAO();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] names = cd.list();
		for (int i = 0; names != null && i < names.length; i++) {
			NSChannel nsc = cd.lookup(names[i]);
			if (nsc != null) {
				Global.getInstance().registerNsChannel(names[i], nsc);
				nsc.start();
			}
		}
	}

	/**
	 * Each admin config that resolves is added to Config, and Config is asked to connect the alarm
	 * server once per listed name.
	 */
	private void loadAdminChannels() throws ChannelException {
		ChannelDAO cd = null;
		try {
			cd = new ChannelDAOImpl();
		} catch (CAException e) {
			e.printStackTrace();
		}
		String[] admnames = cd.list();
		for (int i = 0; admnames != null && i < admnames.length; i++) {
			AdminChannelConfig config = cd.lookupAdmin(admnames[i]);
			if (config != null) {
				Config.getInstance().addChannel(config);
			}
			Config.getInstance().connectAlarmServer();
		}
	}

	private void initCryptoImpl() throws CryptoException {
		Global.getInstance().setCrypto(CryptoImpl.getInstance());
	}

	/**
	 * Picks the logger by comparing the configured appender name case-insensitively. A missing
	 * setting falls back to the console logger, and an unrecognised name registers none here.
	 */
	private void registerLogger() throws LoggerException {
		String appender = ExtendedConfig.getLoggerAppender();
		if (appender == null
				|| appender.equalsIgnoreCase(ExtendedConfig.LOGGER_APPENDER_CONSOLE)) {
			ConsoleLogger.regist();
		} else if (appender
				.equalsIgnoreCase(ExtendedConfig.LOGGER_APPENDER_SYNCONSOLE)) {
			SynLogger.regist();
		} else if (appender
				.equalsIgnoreCase(ExtendedConfig.LOGGER_APPENDER_CONCONSOLE)) {
			ConllectionConsoleLogger.regist();
		} else if (appender
				.equalsIgnoreCase(ExtendedConfig.LOGGER_APPENDER_LOG4J)) {
			Log4JConsoleLogger.regist();
		}
	}

	private void load(String args[]) {
		// The system property wins. Otherwise the working directory is used if it contains a
		// config directory, or else its parent. The result is written back to the property, so
		// later lookups see the same home.
		SERVER_HOME = System.getProperty(Global.SERVER_HOME_SYSTEM_VARIABLE);
		if (SERVER_HOME == null) {
			SERVER_HOME = (new File("")).getAbsolutePath();
			File f = new File(SERVER_HOME, "/config");
			if (!f.exists()) {
				SERVER_HOME = (new File("..")).getAbsolutePath();
			}
			System.setProperty(Global.SERVER_HOME_SYSTEM_VARIABLE, SERVER_HOME);
		}

		// 在创建logger之前将log输出路径设为netsign的home路径下
		ContextInitializer.setLoggerDirectory(NetSignServer.SERVER_HOME + "/logs");
		
		// Runs before the setters below, so it is what first seeds Global's home; the setters then
		// set the same value again.
		this.loadConfig("server.conf");
		Global.getInstance().setServerHome(SERVER_HOME);
		ExtendedConfig.getInstance().setServerHome(SERVER_HOME);
		SynLogger.regist();
		AdminLogger.regist();
		
		// "unlimited", in any case, becomes -1. Any other value must parse as an int, or the
		// exception leaves load and is reported by main.
		String threadPoolSize = ExtendedConfig.getMSSP_THREADPOOL_SIZE();
		if(threadPoolSize.equalsIgnoreCase("unlimited")){
			Global.getInstance().setThreadPoolSize(-1);
		} else {
			Global.getInstance().setThreadPoolSize(Integer.parseInt(threadPoolSize));
		}
		
		// args[1] names the start-info file. If it is absent or cannot be opened, output goes to
		// standard output, and with more than two arguments the version table is loaded as well.
		try {
			this.startinfowriter=new PrintWriter(args[1]);
			startinfowriter.println(NetSignServer.SERVER_HOME);
		} catch (Exception e) {
			if(args.length>2){
				NetSignServer.versions=Global.getVersionHashMap();
			}
			this.startinfowriter=new PrintWriter(System.out);
		}
		
		// A fourth argument loads the res_zh_CN admin resources.
		if (args.length > 3) {
			AdminConfigRes.init("res_zh_CN");
		}
		startinfowriter.println("----------------------------------------------------------------------------");
		startinfowriter.println("Examplesoft netSign"+this.getVersion());
		startinfowriter.print("Compiled on ");
		startinfowriter.println(Constants.COMPILED_ON);
		startinfowriter.println("Align for p10 on "+Constants.ALIGN_FOR_P10);
		startinfowriter.println("Examplesoft all rights reserved.");
		startinfowriter.println("----------------------------------------------------------------------------");
		startinfowriter.println(ExceptionHandler.format("Starting ..."));
		
		// A missing property is printed as an empty string rather than null.
		String osName = (System.getProperty("os.name") == null) ? "": System.getProperty("os.name");
		String osArch = (System.getProperty("sun.arch.data.model") == null) ? "": System.getProperty("sun.arch.data.model");
		String osVersion = (System.getProperty("sun.os.patch.level") == null) ? "": System.getProperty("sun.os.patch.level");
		String osJVMVersion = (System.getProperty("java.vm.version") == null) ? "": System.getProperty("java.vm.version");
		
		startinfowriter.println(ExceptionHandler.format("OS: $os, bit: $arch, version: $osVer",
				new String[] { osName, osArch, osVersion }));
		startinfowriter.println(ExceptionHandler.format("JVM: $name",
				new String[] { osJVMVersion }));
		
		// A failed base verification is logged and ends start-up before any crypto, channel or JMX
		// setup.
		try {
			new BaseVerify().verify();
		} catch (VerifyException e) {
			SynLogger.logException(e);
			return;
		}
		try {
			// The full server starts only with exactly two arguments; otherwise only the help
			// check on the third argument runs.
			if (args.length == 2) {
				this.registerLogger();
				this.initSM2();
				this.initCryptoImpl();
				startinfowriter.println(ExceptionHandler.format("Cryptographic library initialized."));
				// the RAW certificate list; its certificates are read through the provider just registered
				RAWCertsConfig.load(Global.homePath(RAWConfigManager.CONFIG_FILE));
				
				this.registerProcessors();
				startinfowriter.println(ExceptionHandler.format("Processors initialized."));
				
				this.initSYN();
				startinfowriter.println(ExceptionHandler.format("SYNFW status: $status", new String[] { ExtendedConfig.getInSynFW() ? "enable" : "disable" }));

				// Any start-up CRL sync runs to completion here, before channels start accepting
				// requests.
				this.synCertWhenStart();
								
				this.startChannels();
				startinfowriter.println(ExceptionHandler.format("Both channels initialized. Ports: "
								+ "NetSign($ns), Admin($admin)",
								new String[] {
										Integer
												.toString(Global.getInstance()
														.getNsChannelsCount()),
										Integer.toString(Config.getInstance()
												.getChannelCount()) }));

				this.startGC();

				this.initJMX();
				startinfowriter.println(ExceptionHandler.format("JMX server started."));

			} else if (args[2].equals(PARAM_HELP)) {
				NetSignServer.versions=Global.getVersionHashMap();
			}

		} catch (Exception e) {
			SynLogger.logException(e);
		}
	}

	/**
	 * The GC flag is recorded in Config only after the thread has been started.
	 */
	private void startGC() {
		new Thread(new GarbageCollector()).start();
		Config.getInstance().setGCStarted(true);
	}

	/**
	 * 注册配置的JCE Provider(尚未注册时)
	 * @throws Exception 
	 */
	private void initSM2() throws Exception {
		//JCE Provider
		String jceProviderClassName = ExtendedConfig.getJCEProvider();
		// The configured value is used as a provider name for the lookup and as a class name for
		// creation, through that class's static getInstance. A provider is added only when the
		// setting is present and no provider of that name is registered yet. A class-loading or
		// reflection failure propagates to load's handler.
		Provider provider = Security.getProvider(jceProviderClassName);
		
		Class<?> jceProviderClass = null;
		Method jceProviderMethod = null;
		Object jceProviderObject = null;
		
		if (jceProviderClassName != null && provider == null) {
			jceProviderClass = Class.forName(jceProviderClassName);
			jceProviderMethod = jceProviderClass.getMethod("getInstance");
			jceProviderObject = jceProviderMethod.invoke(jceProviderClass);
		}
		
		if (jceProviderObject != null) {
			Security.addProvider((Provider)jceProviderObject);
		}
	}
	
	/**
	 * Creates the task queue and shares it through Global, and calls getInstance on two manager
	 * singletons. It then registers four managers as MBeans under their own names, and only after
	 * that marks Global as started.
	 */
	private void initJMX() throws Exception {
		this.tq = TaskQueue.getInstance();
		Global.getInstance().setTaskQueue(this.tq);
		NetSignManager.getInstance();
		AdminConfigManager.getInstance();
		AbstractManager[] ams = new AbstractManager[] {
				Config.getInstance(), LogManager.getInstance(),
				Global.getInstance(), UserManager.getInstance() };
		for (int i = 0; ams != null && i < ams.length; i++) {
			ServerHandler.getInstance().registerMBean(ams[i].getMBeanName(),
					ams[i]);
		}
		Global.getInstance().setStarted(true);
	}

	/**
	 * A null manager from the factory means the synchronisation step is skipped.
	 */
	private void initSYN() {
		SynManager pcsm = SynManagerFactory.getSynManager();
		if (pcsm != null) {
			pcsm.initSYN();
		}
	}

	/**
	 * A start-up CRL sync runs only when a manager exists, getInSynFW is true, the manager is
	 * online, its post-start status equals NISM_STATUS_INITDATA and heartbeat is enabled. A status
	 * or heartbeat mismatch is logged; other misses return silently. Sync exceptions are logged,
	 * not thrown.
	 */
	private void synCertWhenStart() {
		SynManager pcsm = SynManagerFactory.getSynManager();
		if (pcsm == null) {
			return;
		} else if (ExtendedConfig.getInSynFW() && pcsm.isOnline()) {
			if (SynManager.NISM_STATUS_INITDATA.equals(pcsm
					.getStatusAfterStart())) {
				try {
					if (ExtendedConfig.getSYN_HeartBeat()) {
						SynScheduled ss = new SynScheduled();
						ss.sync_CRLV1();
					}else{
						SynLogger
						.log("(NetSignServer.java)not start synchronize ");
					}
				} catch (Exception e) {
					SynLogger.logException(e);
				}
			} else {
				SynLogger
						.log("(NetSignServer.java)not start synchronize with NISM,because running mode is not 'initdata'");
			}

		}
	}

	public NetSignServer() {
		super();
	}

	/**
	 * Any startup exception is printed to standard output together with its stack trace. The
	 * start-up messages are buffered and written out once the start is over.
	 */
	public static void main(String[] args) {
		try {
			NetSignServer ns = new NetSignServer();
			ns.load(args);
			// Needed because neither writer chosen in load flushes automatically.
			ns.startinfowriter.flush();
		} catch (Exception e) {
			System.out.println(ExceptionHandler.format("Error found on startup. ErrorMessage: $err, Detail:",
					new String[] { e.getMessage() }));
			e.printStackTrace();
		}
	}

}
