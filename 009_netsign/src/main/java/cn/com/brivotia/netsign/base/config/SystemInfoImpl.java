/*
 * Captures, when built with no arguments, each server channel's state and active thread count
 * keyed by channel id, plus the map returned by DCServerManager.getAllServer. The setters replace
 * whole maps, and the getters return the stored maps themselves.
 */
package cn.com.brivotia.netsign.base.config;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.manager.ChannelManager;
import cn.com.brivotia.netsign.manager.DCServerManager;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoImpl implements SystemInfo {
	private Map serverStatusMap = new HashMap();			 //service id => status
	/**
	 * Stays null after the int constructor, while the other two maps are empty.
	 */
	private Map dcServers = null;
	private Map serverActiveThreadsMap = new HashMap();		 //service id => active threads
	
	/**
	 * Empty, without a snapshot: only loads the class (the admin listener builds one at start).
	 */
	public SystemInfoImpl(int empty) {
	}

	/**
	 * Channels sharing an id overwrite each other's entries. A stopped channel gets 0 threads
	 * without being asked for a count.
	 */
	public SystemInfoImpl() throws Exception {
		Map temp = ChannelManager.getServerChannels();
		ServerChannel[] channels = (ServerChannel[])temp.values().toArray(new ServerChannel[0]);
		for(int i = 0,length = channels.length; i < length; i++) {
			serverStatusMap.put(channels[i].getId(),channels[i].IsStarted() ? "running" : "stopped");
			serverActiveThreadsMap.put(channels[i].getId(),new Integer(channels[i].IsStarted() ? channels[i].getActiveThreads() : 0));
		}
		dcServers = DCServerManager.getAllServer();
	}

	public Map getServerActiveThreadsMap() {
		return serverActiveThreadsMap;
	}

	public void setServerActiveThreadsMap(Map serverActiveThreadsMap) {
		this.serverActiveThreadsMap = serverActiveThreadsMap;
	}

	public Map getServerStatusMap() {
		return serverStatusMap;
	}

	public void setServerStatusMap(Map serverStatusMap) {
		this.serverStatusMap = serverStatusMap;
	}

	public Map getDcServers() {
		return dcServers;
	}

	public void setDcServers(Map dcServers) {
		this.dcServers = dcServers;
	}
}
