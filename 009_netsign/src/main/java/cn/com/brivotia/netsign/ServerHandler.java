package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.jmx.MBeanManager;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the server's managers in the MBean server that MBeanManager holds.
 */
public class ServerHandler {
	private static final ServerHandler instance = new ServerHandler();

	public static ServerHandler getInstance() {
		return instance;
	}

	/**
	 * A bean already registered under the name (an earlier start in the same JVM) is replaced.
	 */
	public void registerMBean(String name, Object mbean) throws Exception {
		// JMX is set up first, since this may be the first call to need the MBean server.
		MBeanManager.initJMX();
		MBeanServer mbs = MBeanManager.getMBeanServer();
		// A malformed name throws MalformedObjectNameException before any bean is unregistered.
		ObjectName oName = new ObjectName(name);
		// Without this, registering a name already in use fails with
		// InstanceAlreadyExistsException.
		if (mbs.isRegistered(oName)) {
			mbs.unregisterMBean(oName);
		}
		mbs.registerMBean(mbean, oName);
	}
}
