/*
 * Reads admin.xml into an AdminConfig. parse() builds the JDOM document, then fills the config one
 * section at a time: channels, crypto settings, the algorithm file, optional client authentication
 * and logs. Each section has a private helper that reads one element and returns a config object.
 * The channel helper also registers download-CRL server names with IdentifyManager as it goes. IO,
 * JDOM, number, conversion, factory and identity failures are rethrown as ConfigParserException,
 * and structural rules such as fixed channel names, store types and exactly three local loggers
 * are checked as elements are read.
 */
package cn.com.brivotia.netsign.base.config.parser;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.base.config.AdminConfig;
import cn.com.brivotia.netsign.base.config.AdminLogConfig;
import cn.com.brivotia.netsign.base.config.BasicChannelConfig;
import cn.com.brivotia.netsign.base.config.ClientAuthConfig;
import cn.com.brivotia.netsign.base.config.CryptoConfig;
import cn.com.brivotia.netsign.base.config.Device;
import cn.com.brivotia.netsign.base.config.DownloadCrlChannelConfig;
import cn.com.brivotia.netsign.base.config.DownloadCrlServerConfig;
import cn.com.brivotia.netsign.base.config.LocalLogConfig;
import cn.com.brivotia.netsign.base.config.LogConfig;
import cn.com.brivotia.netsign.base.config.RemoteLogConfig;
import cn.com.brivotia.netsign.base.config.StoreContent;
import cn.com.brivotia.netsign.base.config.factory.ChannelConfigFactory;
import cn.com.brivotia.netsign.base.config.factory.CreateChannelConfigException;
import cn.com.brivotia.netsign.manager.IdentifyException;
import cn.com.brivotia.netsign.manager.IdentifyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class AdminServerConfigParser {
	/**
	 * Messages carried by ConfigParserException when one of the structural checks below fails.
	 */
	private static final String NO_DOWNLOAD_CRL_CONFIG_EXCEPTION = "Do not exist config item download-crl-server in Download Crl Channel";
	private static final String NO_DEVICE_CONFIG_EXCEPTION = "Do not exist config item device in Crypto Config";
	private static final String INVALID_STORE_TYPE_EXCEPTION = "The store type is invalid";
	private static final String REDUPLICATE_IDENTIFY_EXCEPTION = "The download crl servers' name can not be reduplicate";
	private static final String INVALID_CRYPTO_CONFIG_EXCEPTION = "The store config is invalid in crypto-config";
	private static final String INVALID_LOG_CONFIG_EXCEPTION = "The local log config is invalid";
	private static final String INVALID_MANAGEMENT_CHANNEL_EXCEPTION = "The Management Channel ID is invalid";
	private static final String INVALID_SYSTEM_INFO_CHANNEL_EXCEPTION = "The System Info Channel ID is invalid";
	private static final String INVALID_P10_REQUEST_CHANNEL_EXCEPTION = "The P10 Request Channel ID is invalid";
	private static final String INVALID_DOWNLOAD_CRL_CHANNEL_EXCEPTION = "The Download Crl Channel ID is invalid";

	/**
	 * 将admin.xml文档解析成为Document对象
	 * @return Document对象
	 * @throws ConfigParserException
	 */
	private static Document createDocument() throws ConfigParserException {
		// Passing true makes this a validating parser, so admin.xml must also pass validation
		// against its declared grammar; failure surfaces as a JDOMException.
		SAXBuilder builder = new SAXBuilder(true);
		Document doc;
		try {
			// Relative path, resolved against the server home once it is set.
			doc = builder.build(new File(Global.homePath("config/admin.xml")));
		} catch (IOException ioEx) {
			// IO and XML errors are both wrapped so callers handle one checked type.
			throw new ConfigParserException(ioEx);
		} catch (JDOMException jdomEx) {
			throw new ConfigParserException(jdomEx);
		}
		return doc;
	}
	
	/**
	 * 通用的解析通道配置项方法，生成通道配置对象BasicChannelConfig
	 * @param channel 通道配置项
	 * @return 通道配置对象
	 * @throws ConfigParserException
	 */
	private static BasicChannelConfig generateChannelConfig(Element channel)
			throws ConfigParserException {
		try {
			// The id attribute picks the subclass through the factory; an id the factory rejects
			// is wrapped below, and a non-integer id throws DataConversionException from
			// getIntValue.
			BasicChannelConfig channelConfig = ChannelConfigFactory
					.createChannelConfig(channel.getAttribute("id")
							.getIntValue());
			channelConfig.setName(channel.getAttributeValue("name")
					.trim());
			channelConfig.setIP(channel.getChildTextTrim("ip"));
			// new Integer throws NumberFormatException for absent (null) or non-numeric text, e.g.
			// a port of "80a"; it is wrapped as ConfigParserException.
			channelConfig.setPort(new Integer(channel
					.getChildTextTrim("port")));
			channelConfig.setTimeout(new Integer(channel
					.getChildTextTrim("timeout")));
			// The processors element is required; processor names are trimmed and kept in document
			// order, and no processor children give an empty list.
			Iterator processors = channel.getChild("processors")
					.getChildren("processor").iterator();
			List list = new ArrayList();
			while (processors.hasNext()) {
				list.add(((Element) processors.next())
						.getAttributeValue("name").trim());
			}
			channelConfig.setProcessors(list);
			return channelConfig;
		} catch (NumberFormatException numEx) {
			throw new ConfigParserException(numEx);
		} catch (DataConversionException dataEx) {
			throw new ConfigParserException(dataEx);
		} catch (CreateChannelConfigException createEx) {
			throw new ConfigParserException(createEx);
		}
	}

	/**
	 * 解析下载CRL通道配置项download-crl-servers
	 * @param channel 下载CRL通道配置项download-crl-servers
	 * @param config 下载CRL通道配置对象
	 * @throws ConfigParserException
	 */
	private static void generateDownloadCrlServerList(Element channel,
			DownloadCrlChannelConfig config) throws ConfigParserException {
		// The download-crl-servers element is mandatory for channel 4, unlike the individual
		// download-crl-server entries checked further down.
		if (channel == null) {
			throw new ConfigParserException(NO_DOWNLOAD_CRL_CONFIG_EXCEPTION);
		}
		// external-server and its path, check-file, check-time-interval and check-totle-time
		// children must all be present, each read from its name or value attribute.
		Element externalServer = channel.getChild("external-server");
		config.setExternalServerName(externalServer.getAttributeValue("name")
				.trim());
		config.setExternalServerPath(externalServer.getChild("path")
				.getAttributeValue("value").trim());
		config.setCheckFile(externalServer.getChild("check-file").getAttributeValue(
				"value").trim());
		try {
			// Values are trimmed before Integer.parseInt, so " 30 " gives 30 while "30s" aborts
			// with a wrapped NumberFormatException.
			config.setInterval(Integer.parseInt(externalServer.getChild("check-time-interval").getAttributeValue("value").trim()));
			config.setCheckTime(Integer.parseInt(externalServer.getChild("check-totle-time").getAttributeValue("value").trim()));
		} catch (NumberFormatException numEx) {
			throw new ConfigParserException(numEx);
		}
		// When this returns early, setCrlServers is never called for this channel.
		if (channel.getChild("download-crl-server") == null) {
			/*
			 * 不存在下载CRL服务子项也是允许的
			 */
			return;
		}
		List crlServerList = new ArrayList();
		Iterator crlServers = channel.getChildren("download-crl-server")
				.iterator();
		while (crlServers.hasNext()) {
			Element crlServer = (Element) crlServers.next();
			// Each name is registered before its config is built; a rejected name aborts the whole
			// parse, and names registered earlier in this loop are not undone here.
			try {
				IdentifyManager.registerDCName(crlServer.getAttributeValue(
						"name").trim());
			} catch (IdentifyException idEx) {
				throw new ConfigParserException(idEx);
			}
			DownloadCrlServerConfig crlServerConfig = new DownloadCrlServerConfig(
					crlServer.getAttributeValue("name").trim());
			// new Boolean gives true only for "true" in any letter case, so "yes" or "1" give
			// false; the auto-startup attribute must be present.
			crlServerConfig.setAuthStartup(new Boolean(crlServer
					.getAttributeValue("auto-startup").trim()));
			crlServerConfig.setConfigFile(crlServer
					.getChild("config-file").getAttributeValue("name")
					.trim());
			crlServerList.add(crlServerConfig);
		}
		config.setCrlServers(crlServerList);
	}

	/**
	 * 解析密码设备配置项device
	 * @param deviceItem 密码设备配置项
	 * @return 密码设备配置对象
	 * @throws ConfigParserException
	 */
	private static Device generateDeviceConfig(Element deviceItem)
			throws ConfigParserException {
		// Only reached in hard mode, where the device element is required.
		if (deviceItem == null) {
			throw new ConfigParserException(NO_DEVICE_CONFIG_EXCEPTION);
		}
		Device device = new Device();
		// getChildTextTrim returns null for an absent child, so a missing lib-name, token-name or
		// password leaves that field null instead of failing.
		device.setLibName(deviceItem.getChildTextTrim("lib-name"));
		device.setTokenName(deviceItem.getChildTextTrim("token-name"));
		device.setPassword(deviceItem.getChildTextTrim("password"));
		return device;
	}

	/**
	 * 解析证书库配置项store
	 * @param stores 证书库迭代器
	 * @return 证书库属性对象的列表
	 * @throws ConfigParserException
	 */
	private static List generateStoreListForHard(Iterator stores)
			throws ConfigParserException {
		// Hard mode accepts only stores of type token; the first other type aborts. Each store's
		// children become a name-to-trimmed-text map in which a repeated child name keeps the last
		// value. No store elements give an empty list.
		List list = new ArrayList();
		while (stores.hasNext()) {
			Element store = (Element) stores.next();
			StoreContent storeContent = new StoreContent();
			storeContent.setType(store.getAttributeValue("type").trim());
			Map map = new HashMap();
			Iterator contents = store.getChildren().iterator();
			while (contents.hasNext()) {
				Element content = (Element) contents.next();
				map.put(content.getName(), content.getTextTrim());
			}
			// The comparison is case-sensitive, so a type of "Token" is rejected.
			if (!storeContent.getType().equals("token")) {
				throw new ConfigParserException(INVALID_STORE_TYPE_EXCEPTION);
			} else {
				storeContent.setContent(map);
			}
			list.add(storeContent);
		}
		return list;
	}

	/**
	 * 解析证书库配置项store
	 * @param stores 证书库迭代器
	 * @return 证书库属性对象的列表
	 * @throws ConfigParserException
	 */
	private static List generateStoreListForSoft(Iterator stores)
			throws ConfigParserException {
		// Soft mode rejects token stores and checks the content map by distinct child names: pfx
		// needs exactly one child, jks needs exactly three including password and store-name, and
		// any other type is stored unchecked.
		List list = new ArrayList();
		while (stores.hasNext()) {
			Element store = (Element) stores.next();
			StoreContent storeContent = new StoreContent();
			storeContent.setType(store.getAttributeValue("type").trim());
			Map map = new HashMap();
			Iterator contents = store.getChildren().iterator();
			while (contents.hasNext()) {
				Element content = (Element) contents.next();
				map.put(content.getName(), content.getTextTrim());
			}
			if (storeContent.getType().equals("token")) {
				throw new ConfigParserException(INVALID_STORE_TYPE_EXCEPTION);
			} else {
				Set set = map.keySet();
				if (storeContent.getType().equals("pfx")) {
					if (set.size() != 1) {// 文件库只有一个内容项
						throw new ConfigParserException(
								INVALID_CRYPTO_CONFIG_EXCEPTION);
					}
				} else if (storeContent.getType().equals("jks")) {
					// Counting map keys means repeated children collapse: two password elements
					// plus store-name give a size of 2 and fail.
					if (set.size() != 3 || (!set.contains("password"))
							|| (!set.contains("store-name"))) {// 密钥库有三个内容项，须含password和store-name
						throw new ConfigParserException(
								INVALID_CRYPTO_CONFIG_EXCEPTION);
					}
				}
				storeContent.setContent(map);
			}
			list.add(storeContent);
		}
		return list;
	}

	/**
	 * 解析客户端认证配置项client-auth-policy
	 * @param clientPolicyItem 客户端认证配置项client-auth-policy
	 * @return 客户端认证配置对象
	 */
	private static ClientAuthConfig generateClientAuthConfig(
			Element clientPolicyItem) {
		if (clientPolicyItem == null) {
			/*
			 * 客户端认证配置项是可选项
			 */
			return null;
		}
		// enabled is true only for "true" ignoring case; each client's value attribute is kept in
		// document order, and no client elements give an empty list.
		ClientAuthConfig clientAuthConfig = new ClientAuthConfig();
		clientAuthConfig.setEnabled(new Boolean(clientPolicyItem
				.getAttributeValue("enabled").trim()));
		List list = new ArrayList();
		Iterator clients = clientPolicyItem.getChildren("client")
				.iterator();
		while (clients.hasNext()) {
			Element client = (Element) clients.next();
			list.add(client.getAttributeValue("value").trim());
		}
		clientAuthConfig.setValue(list);
		return clientAuthConfig;
	}

	/**
	 * Builds one LocalLogConfig per logger under local-log. Each logger must carry exactly the
	 * entries file, maxbackupindex and maxfilesize; its class attribute may be absent, in which
	 * case null is passed on. Unlike remote-log, the local-log element itself is not optional.
	 */
	private static List generateLocalLogList(Element localLogItem)
			throws ConfigParserException {
		Iterator loggers = localLogItem.getChildren("logger").iterator();
		List localLogConfigs = new ArrayList();
		while (loggers.hasNext()) {
			Element logger = (Element) loggers.next();
			String className = logger.getAttributeValue("class");
			if (className != null) {
				className = className.trim();
			}
			LocalLogConfig localLogConfig = new LocalLogConfig(logger
					.getAttributeValue("name").trim(), className);
			Iterator entries = logger.getChildren("entry").iterator();
			Map map = new HashMap();
			while (entries.hasNext()) {
				Element entry = (Element) entries.next();
				// Entry names are trimmed before being used as keys, and a repeated name
				// overwrites the earlier value.
				map.put(entry.getAttributeValue("name").trim(), entry
						.getAttributeValue("value").trim());
			}
			Set set = map.keySet();
			// Example: entries file, maxfilesize and maxbackupindex pass; adding a fourth distinct
			// name or dropping one fails.
			if (set.size() != 3 || !set.contains("file")
					|| !set.contains("maxbackupindex")
					|| !set.contains("maxfilesize")) {
				throw new ConfigParserException(INVALID_LOG_CONFIG_EXCEPTION);
			}
			localLogConfig.setEntries(map);
			localLogConfigs.add(localLogConfig);
		}
		//本地日志有且只有3个
		if (localLogConfigs.size() != 3) {
			throw new ConfigParserException(INVALID_LOG_CONFIG_EXCEPTION);
		}
		return localLogConfigs;
	}

	/**
	 * 解析远程日志服务配置项remote-log
	 * @param remoteLogItem 远程日志服务配置项remote-log
	 * @throws ConfigParserException
	 * @return 远程日志配置对象，配置项不存在时为null
	 */
	private static RemoteLogConfig generateRemoteLogConfig(Element remoteLogItem)
			throws ConfigParserException {
		// Remote logging is optional, so LogConfig may end up holding a null remote log.
		if (remoteLogItem == null) {
			return null;
		}
		try {
			RemoteLogConfig remoteLogConfig = new RemoteLogConfig();
			remoteLogConfig.setEnabled(new Boolean(remoteLogItem
					.getAttributeValue("enabled").trim()));
			remoteLogConfig.setIP(remoteLogItem
					.getChildTextTrim("log-server-ip"));
			// A non-numeric port or reconnect-time is wrapped as ConfigParserException.
			remoteLogConfig
					.setPort(new Integer(remoteLogItem
							.getChildTextTrim("log-server-port").trim()));
			remoteLogConfig.setReconnectTime(new Integer(remoteLogItem
					.getChildTextTrim("reconnect-time").trim()));
			return remoteLogConfig;
		} catch (NumberFormatException numEx) {
			throw new ConfigParserException(numEx);
		}
	}

	/**
	 * 解析管理模块日志配置项logs
	 * @param logsItem 管理模块日志配置项logs
	 * @return 管理模块日志配置对象
	 * @throws ConfigParserException
	 */
	private static AdminLogConfig generateAdminLogConfig(Element logsItem)
			throws ConfigParserException {
		// The global and path attributes and the local-log child are required; global follows the
		// same "true"-only Boolean rule used elsewhere.
		AdminLogConfig adminLogConfig = new AdminLogConfig();
		adminLogConfig.setGlobal(new Boolean(logsItem.getAttributeValue(
				"global").trim()));
		adminLogConfig.setPath(logsItem.getAttributeValue(
				"path").trim());
		LogConfig logConfig = new LogConfig();
		logConfig.setLocalLogs(generateLocalLogList(logsItem
				.getChild("local-log")));
		logConfig.setRemoteLog(generateRemoteLogConfig(logsItem
				.getChild("remote-log")));
		adminLogConfig.setLogConfig(logConfig);
		return adminLogConfig;
	}

	/**
	 * 解析算法、证书、密钥配置项
	 * @param cryptoConfigItem 算法、证书、密钥配置项
	 * @return 算法、证书、密钥配置对象
	 * @throws ConfigParserException
	 */
	private static CryptoConfig generateCryptoConfig(Element cryptoConfigItem)
			throws ConfigParserException {
		// mode selects the store rules: exactly "hard" requires a device and token stores; any
		// other value, including "HARD", takes the soft path and leaves the device unset.
		CryptoConfig cryptoConfig = new CryptoConfig();
		cryptoConfig.setMode(cryptoConfigItem.getAttributeValue("mode")
				.trim());
		if (cryptoConfig.getMode().equals("hard")) {
			cryptoConfig.setDevice(generateDeviceConfig(cryptoConfigItem
					.getChild("device")));
			cryptoConfig.setStores(generateStoreListForHard(cryptoConfigItem
					.getChildren("store").iterator()));
		} else {
			cryptoConfig.setStores(generateStoreListForSoft(cryptoConfigItem
					.getChildren("store").iterator()));
		}
		return cryptoConfig;
	}

	/**
	 * 解析通道配置项channel
	 * @param channels 通道迭代器
	 * @return 管理模块配置对象adminConfig
	 * @throws ConfigParserException
	 */
	private static AdminConfig parseChannels(Iterator channels)
			throws ConfigParserException {
		AdminConfig config = new AdminConfig();
		// Only ids 1 to 4 are stored, keyed by Integer id. A repeated id replaces the earlier
		// entry, so the last channel with that id wins.
		Map adminChannelMap = new HashMap();
		while (channels.hasNext()) {
			Element channel = (Element) channels.next();
			BasicChannelConfig channelConfig = generateChannelConfig(channel);
			switch (channelConfig.getId()) {
			case 1:
				// Each fixed id must carry its exact, case-sensitive, already trimmed name; id 1
				// named "management channel" fails.
				if (channelConfig.getName().equals("Management Channel")) {
					adminChannelMap.put(new Integer(channelConfig.getId()),
							channelConfig);
				} else {
					throw new ConfigParserException(
							INVALID_MANAGEMENT_CHANNEL_EXCEPTION);
				}
				break;
			case 2:
				if (channelConfig.getName().equals("System Info Channel")) {
					adminChannelMap.put(new Integer(channelConfig.getId()),
							channelConfig);
				} else {
					throw new ConfigParserException(
							INVALID_SYSTEM_INFO_CHANNEL_EXCEPTION);
				}
				break;
			case 3:
				if (channelConfig.getName().equals("P10 Request Channel")) {
					adminChannelMap.put(new Integer(channelConfig.getId()),
							channelConfig);
				} else {
					throw new ConfigParserException(
							INVALID_P10_REQUEST_CHANNEL_EXCEPTION);
				}
				break;
			case 4:
				if (channelConfig.getName().equals("Download Crl Channel")) {
					// The cast holds because the factory returns DownloadCrlChannelConfig for id
					// 4.
					DownloadCrlChannelConfig crlChannelConfig = (DownloadCrlChannelConfig) channelConfig;
					// CRL server parsing, including name registration, runs here once for each
					// id-4 channel element, in document order.
					generateDownloadCrlServerList(channel
							.getChild("download-crl-servers"),
							crlChannelConfig);
					adminChannelMap.put(new Integer(crlChannelConfig.getId()),
							crlChannelConfig);
				} else {
					throw new ConfigParserException(
							INVALID_DOWNLOAD_CRL_CHANNEL_EXCEPTION);
				}
				break;
			default:
				// Ids 10 and above pass the factory as ServerConfig but are not kept in the admin
				// channel map.
				break;
			}
		}
		config.setAllChannels(adminChannelMap);
		return config;
	}

	/**
	 * 解析算法配置项
	 * @param algItem 算法相关配置项
	 * @return 算法文件全路径
	 * @throws ConfigParserException
	 */
	private static String parseAlgConfig(Element algItem)
			throws ConfigParserException {
		// algorithm-config and its file attribute must be present; the trimmed value is returned
		// unchanged.
		return algItem.getAttributeValue("file").trim();
	}

	/**
	 * 解析文档，生成管理模块配置对象AdminConfig
	 * @return 管理模块配置对象
	 * @throws ConfigParserException
	 */
	public static AdminConfig parse() throws ConfigParserException {
		// Channels are parsed first because parseChannels creates the AdminConfig that the later
		// setters fill; a failure in any section stops parsing and returns nothing.
		Document doc = createDocument();
		Element root = doc.getRootElement();
		AdminConfig config = parseChannels(root.getChildren("channel")
				.iterator());
		config.setCryptoConfig(generateCryptoConfig(root
				.getChild("crypto-config")));
		config.setAlgConfigFile(parseAlgConfig(root
				.getChild("algorithm-config")));
		// client-auth-policy may be absent, which sets a null client auth.
		config.setClientAuth(generateClientAuthConfig(root
				.getChild("client-auth-policy")));
		config.setAdminLog(generateAdminLogConfig(root.getChild("logs")));
		return config;
	}
	
	/**
	 * Prints "OK" only after a full successful parse, followed by the config's XML description;
	 * parse errors propagate out of main.
	 */
	public static void main(String[] args) throws ConfigParserException{
		AdminConfig config = AdminServerConfigParser.parse();
		System.out.println("OK");
		System.out.println(config.getXMLDescription());
	}
}
