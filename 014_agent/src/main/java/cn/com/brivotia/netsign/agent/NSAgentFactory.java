/*
 * Builds an NSAgent chosen by version number after loading the shared NSProperties configuration.
 * The short overloads take the version from that configuration. Version 2 maps to CCBNSAgent18 and
 * versions 3 and 4 map to CCBNSAgent20, each constructed with its own resource bundle, and a
 * platform-specific logger is attached when one can be created.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NSAgentException;
import cn.com.brivotia.netsign.agent.log.LoggerFactory;

public class NSAgentFactory {

	/**
	 * 创建NSAgent实例
	 * 
	 * @return NSAgent
	 * @throws NSAgentException
	 */
	public static NSAgent createNSAgent() throws NSAgentException {
		// Must run before getAgentVersion, which reads the loaded bundle; the second init inside
		// the three-argument form keeps this bundle.
		initNSProperties(null, null);
		return createNSAgent(NSProperties.getAgentVersion(), null, null);
	}

	/**
	 * 创建NSAgent实例
	 * 
	 * @param confHome
	 *            配置文件所在路径
	 * @return NSAgent
	 * @throws NSAgentException
	 */
	public static NSAgent createNSAgent(String confHome) throws NSAgentException {
		initNSProperties(confHome, null);
		return createNSAgent(NSProperties.getAgentVersion(), confHome, null);
	}

	/**
	 * 根据confHome和envName 初始化NSProperties
	 * 
	 * @param confHome
	 * @param envName
	 */
	private static void initNSProperties(String confHome, String envName) {
		NSProperties.init(NSUtils.getResource(NSProperties.CCBAGNET_PROPERTIES,
				confHome, envName));
	}

	/**
	 * 创建NSAgent实例
	 * 
	 * @param v
	 *            NSAgent版本
	 * @param confHome
	 *            配置文件所在路径
	 * @param envName
	 *            系统环境
	 * @return NSAgent
	 * @throws NSAgentException
	 */
	public static NSAgent createNSAgent(int v, String confHome, String envName)
			throws NSAgentException {
		NSAgent agent = null;
		// 初始化代理参数
		initNSProperties(confHome, envName);
		// For example v=2 builds CCBNSAgent18 from "netsign", v=3 or 4 builds CCBNSAgent20 from
		// "netsignagent", and v=1 or any other value leaves agent null.
		switch (v) {
		case NSAgent.CCB_NSAGENT_V_18:
			agent = new CCBNSAgent18(NSUtils.getResource(
					NSProperties.NETSIGN18_PROPERTIES, confHome, envName));
			break;
		case NSAgent.CCB_NSAGENT_V_20:
			agent = new CCBNSAgent20(NSUtils.getResource(
					NSProperties.NETSIGN52_PROPERTIES, confHome, envName));
			break;
		case NSAgent.CCB_NSAGENT_V_52:
			agent = new CCBNSAgent20(NSUtils.getResource(
					NSProperties.NETSIGN52_PROPERTIES, confHome, envName));
			break;
		default:

		}
		// An unknown version ends with UNSUPPORT_NS_VERSION_ERROR (-1023).
		if (agent == null) {
			throw new NSAgentException(
					NSProperties.UNSUPPORT_NS_VERSION_ERROR, NSProperties
							.getErrorMsg(NSProperties.UNSUPPORT_NS_VERSION_ERROR));
		}
		// If the logger cannot be created, the agent is returned without one and its verify calls
		// log nothing.
		try {
			agent.setLogger(LoggerFactory.createLogger(NSProperties
					.getPlatform()));
		} catch (Exception e) {
			// 日志不可用时不影响代理的创建
		}
		return agent;
	}
}
