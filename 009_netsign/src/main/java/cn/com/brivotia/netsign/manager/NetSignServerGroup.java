/*
 * Adds, changes, starts, stops and removes service channels while keeping three things in step:
 * the service entry in the service configuration, the ServerChannel registered in ChannelManager
 * and, unless the JMX monitor level is "none", a ServiceInfo MBean that carries a start time or a
 * status. Every public method is static synchronized, so these operations run one at a time. A
 * channel is started only after it is registered and, when monitoring is on, after its MBean
 * exists.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.Config;
import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.channels.factory.ChannelFactory;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.jmx.MBeanManager;
import cn.com.brivotia.netsign.jmx.mbeans.ServiceInfo;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class NetSignServerGroup {

	/**
	 * 
	 * @param service
	 * @throws ChannelException
	 */
	public synchronized static void addServer(Service service) throws ChannelException {

		ConfigManager.getService().addService(service);

		Channel channel  = ChannelFactory.createServerChannel(service.getName());
		
		ChannelManager.registerServerChannel(channel);
		
		// If MBean registration fails, the config entry and the registered channel remain, the
		// channel is not started, and a ChannelException is thrown.
		if(!ExtendedConfig.getJmxMonitorLevel().equals("none")){
			try{
			ServiceInfo si = MBeanManager.registServiceInfoMBean(service.getName());
			si.setStartTimeL(System.currentTimeMillis());
			} catch (Exception e){
				ConsoleLogger.logException(e);
				throw new ChannelException("Regist MBean for " + service.getName() + " failed");
			}
		}
		
		channel.startChannel();
	
	}
	
	public synchronized static void modifyServer(Service config) throws ChannelException {
		Service service = ConfigManager.getService().getService(config.getName());
		if (service == null) {
			throw new ChannelException("Server not exist, Server Name = " + config.getName());
		} else {
			// The whole configuration is reloaded from its file and the keystores are initialised
			// again. From the argument, only the name and isModifyneed2restart are used.
			ConfigManager.reload(Config.getInstance().getConfigPath());
			try {
				JKSManager.initJKS();
				
				// get the ServerChannel
				ServerChannel channel = ChannelManager.getServerChannel(config.getName());
				
				// This exception is caught by the catch below and wrapped as the cause of a new
				// ChannelException.
				if(channel == null) {
					throw new ChannelException("Channel " + config.getName() + " does not exist");
				}
				
				if(config.isModifyneed2restart()) {
					channel.reload(config.getName());
					channel.startChannel();
				} else {
					channel.reloadWithoutRestart(config.getName());
				}
				
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				throw new ChannelException(e);
			}
		}
	}

	public synchronized static void startupServer(String name, int type)
			throws ChannelException {
		
		Service config = null;
		
		Channel channel = ChannelManager.getServerChannel(name);
		
		// An existing channel that is already started makes the call return silently, whatever the
		// type. For one that is stopped, type 1 or 3 replaces it with a freshly created and
		// registered channel, and type 2 or 3 starts the current channel. For example, type 1
		// registers the new channel without starting it. No MBean is registered on this path.
		if(channel != null) {
			
			ServerChannel sc =  (ServerChannel)channel;
			
			if(sc.IsStarted())
				return ;
			
			config = ConfigManager.getService().getService(name);
			
			if (config == null) {
				throw new ChannelException("Server not exist, Server Name = " + name);
			}
			
			if (type == 1 || type == 3) {
				channel  = ChannelFactory.createServerChannel(name);
				
				ChannelManager.registerServerChannel(channel);
				
			}
			
			if (type == 2 || type == 3) {
				channel.startChannel();
			}
			
			return;
		}
		
		config = ConfigManager.getService().getService(name);
		
		if (config == null) {
			throw new ChannelException("Server not exist, Server Name = " + name);
		}
		
		// When no channel exists, any type from 1 to 3 creates and registers one and sets up its
		// MBean. Other type values only check that the service exists.
		if (type == 1 || type == 2 || type == 3) {
			channel  = ChannelFactory.createServerChannel(name);
			
			ChannelManager.registerServerChannel(channel);
			
			if(!ExtendedConfig.getJmxMonitorLevel().equals("none")){
				try{
				ServiceInfo si = MBeanManager.registServiceInfoMBean(config.getName());
				si.setStartTimeL(System.currentTimeMillis());
				} catch (Exception e){
					ConsoleLogger.logException(e);
					throw new ChannelException("Regist MBean for " + config.getName() + " failed");
				}
			}
		}
		
		// type 2 with no existing channel has one created and registered above before it is
		// started.
		if (type == 2 || type == 3) {
			channel.startChannel();
		}
		
	}

	public synchronized static void stopServer(String name)
			throws ChannelException {
		
		Channel channel = ChannelManager.getServerChannel(name);
		
		// With no registered channel, the error tells an unknown service apart from a known one
		// that is not running.
		if(channel == null) {
			Service service = ConfigManager.getService().getService(name);
			if (service == null) {
				throw new ChannelException("Server not exist, Server Name = " + name);
			} else {
				throw new ChannelException("Server not running, Server Name = " + name);
			}
		} else {
			// The stopped channel stays registered in ChannelManager, so startupServer finds it
			// later.
			channel.stopChannel();
			if(!ExtendedConfig.getJmxMonitorLevel().equals("none")){
				ServiceInfo si = MBeanManager.getServiceInfoMBean(name);
				if(si != null)
					si.setStatus("stopped");
			}
		}

	}

	public synchronized static void removeServer(String name)throws ChannelException {
		
		Service config = ConfigManager.getService().getService(name);
		
		if(config == null) {
			throw new ChannelException("Server not exist, Server ID = " + name);
		}
		
		// The channel is unregistered and stopped before the config entry is removed. If MBean
		// removal then fails, the config change has already been made when the exception is
		// thrown.
		Channel channel = ChannelManager.removeServerChannel(name);
	
		if(channel != null) 
			channel.stopChannel();
		
		ConfigManager.getService().removeService(name);
		try{
			if(!ExtendedConfig.getJmxMonitorLevel().equals("none"))
				MBeanManager.unregistServiceInfoMBean(name);
		} catch (Exception idEx) {
			throw new ChannelException(idEx);
		}
	
	}

}
