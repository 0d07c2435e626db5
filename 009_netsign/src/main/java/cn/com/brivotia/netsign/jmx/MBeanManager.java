/*
 * Keeps one static registry around the platform MBean server: initJMX must run first to fetch the
 * server, after which the regist methods create monitoring beans, register them under fixed
 * ObjectNames and remember them in maps keyed by channel, so repeated calls reuse the bean and
 * unregist calls can find the name again. The configured JMX monitor level gates the work: "none"
 * skips the JVM and signature cache beans, and per-channel beans are made only at "full".
 */
package cn.com.brivotia.netsign.jmx;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.jmx.mbeans.JVMInfo;
import cn.com.brivotia.netsign.jmx.mbeans.ServiceInfo;
import cn.com.brivotia.netsign.jmx.mbeans.ServiceStat;
import cn.com.brivotia.netsign.jmx.mbeans.SignatureCache;
import cn.com.brivotia.netsign.jmx.mbeans.TaskQueueInfoMBean;
import cn.com.brivotia.netsign.jmx.mbeans.ThreadPoolStatus;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class MBeanManager {
	/**
	 * Null until initJMX runs; every regist and unregist call that reaches the server dereferences
	 * it.
	 */
	private static MBeanServer mbs;
	private static HashMap serviceInfos = new HashMap();
	/**
	 * Holds service info names under the bare channel name and thread pool names under
	 * "ThreadPoolStatus" plus the channel name, so both kinds share one map without clashing.
	 */
	private static HashMap objectNames = new HashMap();
	private static HashMap threadPoolStatus = new HashMap();
	private static TaskQueueInfoMBean queue;
	public MBeanManager() {
	}
	/**
	 * Lazily builds the single task queue bean; it is only created here, not registered with the
	 * server.
	 */
	public static synchronized TaskQueueInfoMBean getTaskQueueMBean(){
		if(queue == null){
			queue = new TaskQueueInfoMBean();
		}
		return queue;
	}
	public static synchronized void initJMX(){
		if (mbs == null) {
			mbs = ManagementFactory.getPlatformMBeanServer();
		}
	}
	public static void registJVMInfoMBean() throws
			MalformedObjectNameException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException {

		if(ExtendedConfig.getJmxMonitorLevel().equals("none")){
			return;
		}
		JVMInfo info = new JVMInfo();
		ObjectName oName = new ObjectName("cn.com.brivotia.netsign.jmx.mbeans:type=JVMInfo");
		mbs.registerMBean(info, oName);
	}

	public static void registSignatureCatchMBean() throws
			MalformedObjectNameException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException {
		if(ExtendedConfig.getJmxMonitorLevel().equals("none")){
			return;
		}
		SignatureCache info = new SignatureCache();
		ObjectName oName = new ObjectName(
				"cn.com.brivotia.netsign.jmx.mbeans:type=SignatureCatch");
		mbs.registerMBean(info, oName);
	}

	public static ServiceInfo registServiceInfoMBean(String channelName) throws
			MalformedObjectNameException,
			InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException {
		// Below "full" nothing is registered and null is returned, the same result
		// getServiceInfoMBean gives for a channel without a bean.
		if(ExtendedConfig.getJmxMonitorLevel().equals("full")){

			ServiceInfo info = (ServiceInfo)serviceInfos.get(channelName);
			if (info == null) {
				info = new ServiceInfo();
				info.setChannelName(channelName);
				// The channel name becomes the type value unquoted, so channel "sign" yields
				// "cn.com.brivotia.netsign.jmx.mbeans:type=sign"; a name containing ':', ',' or
				// '=' makes the constructor throw MalformedObjectNameException.
				ObjectName oName = new ObjectName(
						"cn.com.brivotia.netsign.jmx.mbeans:type=" + channelName);

				// Registration comes before the map puts, so if it throws the maps stay unchanged
				// and a later call tries again.
				mbs.registerMBean(info, oName);
				serviceInfos.put(channelName, info);
				objectNames.put(channelName, oName);
			}
			return info;
		}
		return null;
	}
	
	public static ThreadPoolStatus registThreadPoolStatus(ThreadPoolExecutor executor,String channelName) throws
			MalformedObjectNameException,
			InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException {
		if(ExtendedConfig.getJmxMonitorLevel().equals("full")){

			ThreadPoolStatus status = (ThreadPoolStatus)threadPoolStatus.get(channelName);
			if (status == null) {
				status = new ThreadPoolStatus(executor,channelName);
				// For channel "sign" the registered name is
				// "cn.com.brivotia.netsign.jmx.mbeans:type=TheadPoolStatussign", while the
				// objectNames key used to find it again is "ThreadPoolStatussign".
				ObjectName oName = new ObjectName(
						"cn.com.brivotia.netsign.jmx.mbeans:type=TheadPoolStatus" + channelName);
				mbs.registerMBean(status, oName);
				threadPoolStatus.put(channelName, status);
				objectNames.put("ThreadPoolStatus"+channelName, oName);
			}
			return status;
		}
		return null;
	}

	/**
	 * Returns null for any channel not registered through registServiceInfoMBean; the collector
	 * uses that to skip channels without a bean.
	 */
	public static ServiceInfo getServiceInfoMBean(String channelName) {
		ServiceInfo info = (ServiceInfo)serviceInfos.get(channelName);
		return info;

	}

	public static void unregistServiceInfoMBean(String channelName) throws
			InstanceNotFoundException, MBeanRegistrationException {
		// Acts only at "full"; the map entries are dropped only after unregisterMBean returns, so
		// if it throws they remain.
		if(ExtendedConfig.getJmxMonitorLevel().equals("full")){

			ObjectName oName = (ObjectName)objectNames.get(channelName);
			if (oName != null) {
				mbs.unregisterMBean(oName);
				serviceInfos.remove(channelName);
				objectNames.remove(channelName);
			}
		}
	}
	
	public static void unregistThreadPoolStatusMBean(String channelName) throws
	InstanceNotFoundException, MBeanRegistrationException {
		if(ExtendedConfig.getJmxMonitorLevel().equals("full")){

			// Looks up the prefixed key written by registThreadPoolStatus.
			ObjectName oName = (ObjectName)objectNames.get("ThreadPoolStatus"+channelName);
			if (oName != null) {
				mbs.unregisterMBean(oName);
				threadPoolStatus.remove(channelName);
				objectNames.remove("ThreadPoolStatus" + channelName);
			}
		}
	}
	
	/**
	 * Builds a fresh statistics holder, not registered with the server, whose channel ID and
	 * channel name are both the given service name.
	 */
	public static ServiceStat createServiceStat(String name){
		ServiceStat ss = new ServiceStat();
		ss.setChannelID(name);
		ss.setChannelName(name);
		return ss;
	}

	public static MBeanServer getMBeanServer(){
		return mbs;
	}
}
