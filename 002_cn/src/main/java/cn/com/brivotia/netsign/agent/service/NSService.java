package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

/**
 * A configured server endpoint. Equality is by ip and port only, while ordering by compareTo uses
 * status, last test time and connection count.
 */
public class NSService implements Comparable {

	/**
	 * id of service
	 */
	private int id = 0;
	
	/**
	 * ip of service
	 */
	private String ip;

	/**
	 * port of service
	 */
	private int port;

	/**
	 * timeout of service
	 */
	private int timeout = 30000;

	/**
	 * status, user set this and run job in backend, pay attention to maitain the status is
	 * true or false.
	 */
	private boolean status = true;

	/**
	 * last test time, the time stamp, default is 0.
	 */
	private long lastTestTime = 0l;
	
	
	/**
	 * connection count of the service
	 */
	private int connCount = 0;

	/**
	 * id
	 * 
	 * @return id
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * ip of service
	 * 
	 * @return ip of service
	 */
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * port of service
	 * 
	 * @return port of service
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * timeout of service
	 * 
	 * @return timeout of service
	 */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * status, user set this and run job in backend, pay attention to maitain the status is
	 * true or false.
	 * 
	 * @return status, if it is true, it means the service is avaliable currently, or false means
	 * 		the service is naviable currently
	 */
	public boolean isAvailable() {
		return status;
	}

	public synchronized void setStatus(boolean status) {
		this.status = status;
	}
	
	/**
	 * last test time, the time stamp, default is 0.
	 * 
	 * @return last test time
	 */
	public long getLastTestTime() {
		return lastTestTime;
	}

	public void setLastTestTime(long lastTestTime) {
		this.lastTestTime = lastTestTime;
	}

	/**
	 * connection count of the service
	 * 
	 * @return connection count of the service
	 */
	public int getConnCount() {
		return connCount;
	}

	public synchronized void setConnCount(int connCount) {
		this.connCount = connCount;
	}
	
	public synchronized void addConnCount() {
		this.connCount++;
	}
	
	public synchronized void reduceConnCount() {
		this.connCount--;
	}

	public int compareTo(Object service) {
		// null and objects of other types sort first.
		if (service == null) return Integer.MIN_VALUE;
		if (this == service) return 0;
		if (!(service instanceof NSService)) return Integer.MIN_VALUE;
		
		NSService s = (NSService)service;
		
		if (s.status == this.status) {
			if (this.status) {
				// When both services are available, fewer connections sort first. For example, 1
				// and 5 connections give -4.
				return this.connCount - s.connCount;
			} else {
				// When both are unavailable and both are past the test interval or both are within
				// it, the order falls back to connection count.
				if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes.getTestInterval() && 
						System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes.getTestInterval())
					return this.connCount - s.connCount; 
				else if (System.currentTimeMillis() - this.lastTestTime < NetSignAgentRes.getTestInterval() && 
						System.currentTimeMillis() - s.lastTestTime < NetSignAgentRes.getTestInterval())
					return this.connCount - s.connCount;
				// A dead service tested recently sorts after one that is due for retesting.
				if (System.currentTimeMillis() - this.lastTestTime < NetSignAgentRes.getTestInterval() && 
						System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes.getTestInterval())
					return Integer.MAX_VALUE;
				else if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes.getTestInterval() && 
						System.currentTimeMillis() - s.lastTestTime < NetSignAgentRes.getTestInterval())
					return Integer.MIN_VALUE;
				return this.connCount - s.connCount;
			}
		} else {
			// With mixed status, the available side sorts first only while the dead one was tested
			// within the interval. Once the dead one is due, the order is by connection count.
			// This can make the comparison inconsistent under Arrays.sort.
			if (this.status) {
				if (System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes.getTestInterval())
					return this.connCount - s.connCount; 
				else
					return Integer.MIN_VALUE;
			} else {
				if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes.getTestInterval())
					return this.connCount - s.connCount;
				else
					return Integer.MAX_VALUE;
			}
		}
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof NSService)) return false;
		NSService s = (NSService)obj;
		
		// Two null ips count as equal. The id, status and counts are not compared.
		if ((this.ip != null && !this.ip.equals(s.ip)) || (this.ip == null && s.ip != null)) return false;
		if (this.port != s.port) return false;
		
		return true;
	}
	
	public String toString() {
		return this.ip + ":" + this.port;
	}
}
