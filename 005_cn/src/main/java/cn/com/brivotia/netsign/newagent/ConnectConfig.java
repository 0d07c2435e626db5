/*
 * Holds the connection settings for one named application together with an ordered list of servers
 * to connect to. Both names must be non-empty when the object is built, and servers are added one
 * at a time through addServer. All other settings start with defaults: timeouts of 30*1000, one
 * retry, a 500 retry interval, pooling off with a maximum of 20, and auto test off.
 */
package cn.com.brivotia.netsign.newagent;

import java.util.ArrayList;

public class ConnectConfig{
	
	private String appName;
	private String name;
	private int connectionTimeout = 30*1000;
	private int readTimeout = 30*1000;
	private int deployment = 1;
	private int retry = 1;
	private int retryInterval = 500;
	
	private boolean usingPool = false;
	private int maxPoolSize = 20;
	
	/**
	 * Defaults to -1; no other code uses it.
	 */
	private int maxWorkThread = -1;
	
	private boolean autoTest = false;
	private long testInterval = 30*1000;
	
	private ArrayList serverList = new ArrayList();

	/**
	 * Private, so outside code can build a config only through the checked two-name constructor.
	 */
	private ConnectConfig(){
		
	}
	
	public ConnectConfig(String name, String appName){
		// Any null or empty name throws RuntimeException("parameter error"). The setters below do
		// no such check, so a name can later be set to null or empty.
		if(name == null || name.length() == 0 || appName == null || appName.length() == 0){
			throw new RuntimeException("parameter error");
		}
		this.name = name;
		this.appName = appName;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes a caller makes to it change this
	 * config.
	 */
	public ArrayList getServerList(){
		return serverList;
	}
	
	/**
	 * Non-static inner class, so each Server keeps a reference to the ConnectConfig that created
	 * it, and building one from outside needs an existing config instance.
	 */
	public class Server{
		
		private String ip;
		private int port;
		private String pwd;
		
		public Server(String ip, int port, String pwd){
			this.ip = ip;
			this.port = port;
			this.pwd = pwd;
		}
		
		public String getIp(){
			return ip;
		}
		public int getPort(){
			return port;
		}
		public String getPwd(){
			return pwd;
		}
	}
	
	public void addServer(String ip, int port, String pwd){
		// Only the ip is checked; any port and a null pwd are accepted, and adding the same server
		// twice gives two entries.
		if(ip == null || ip.length() == 0){
			throw new RuntimeException("parameter error");
		}
		serverList.add(new Server(ip, port ,pwd));
	}

	public long getTestInterval() {
		return testInterval;
	}

	public void setTestInterval(long testInterval) {
		this.testInterval = testInterval;
	}

	public boolean isAutoTest() {
		return autoTest;
	}

	public void setAutoTest(boolean autoTest) {
		this.autoTest = autoTest;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeployment() {
		return deployment;
	}

	public void setDeployment(int deployment) {
		this.deployment = deployment;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public boolean isUsingPool() {
		return usingPool;
	}

	public void setUsingPool(boolean usingPool) {
		this.usingPool = usingPool;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getMaxWorkThread() {
		return maxWorkThread;
	}

	public void setMaxWorkThread(int maxWorkThread) {
		this.maxWorkThread = maxWorkThread;
	}
}
