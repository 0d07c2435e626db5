/*
 * Holds one server endpoint with its timeout, an int pwd value, an availability flag, the last
 * test time and a live connection count, and orders endpoints so that a sorted list puts the
 * preferred one first. compareTo favours available endpoints with fewer connections, but lets an
 * unavailable one compete on connection count once NetSignAgentRes.getTestInterval milliseconds
 * have passed since its last test. The status and count setters are synchronized; the getters and
 * compareTo read the fields without locking. equals and toString use only ip and port.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

public class NSService implements Comparable {
	private int id = 0; // 用于标识服务
	private String ip;
	private int port;
	// 默认的超时时间，30000 ms
	private int timeout = 30 * 1000;
	private int pwd;
	// 服务可用状态，默认可用
	private boolean status = true;
	// 最后一次测试服务的时间
	private long lastTestTime = 0;
	// 该服务连接计数
	private int connCount = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPwd(int pwd) {
		this.pwd = pwd;
	}

	public int getPwd() {
		return pwd;
	}

	public boolean isAvailable() {
		return status;
	}

	public synchronized void setStatus(boolean status) {
		this.status = status;
	}

	public long getLastTestTime() {
		return lastTestTime;
	}

	public void setLastTestTime(long lastTestTime) {
		this.lastTestTime = lastTestTime;
	}

	public int getConnCount() {
		return connCount;
	}

	public synchronized void setConnCount(int connCount) {
		this.connCount = connCount;
	}

	/**
	 * Increment and decrement are synchronized because ++ and -- are not atomic, so concurrent
	 * callers do not lose updates.
	 */
	public synchronized void addConnCount() {
		this.connCount++;
	}

	public synchronized void reduceConnCount() {
		this.connCount--;
	}

	/**
	 * A negative result means this endpoint comes first. For example, if both are available with 3
	 * and 5 connections, 3 - 5 = -2 and this wins. Integer.MIN_VALUE and MAX_VALUE force an order
	 * regardless of counts, and a null or non-NSService argument puts this first.
	 */
	public int compareTo(Object service) {
		if (service == null) {
			return Integer.MIN_VALUE; // Integer.MIN_VALUE表示this优先
		}
		if (this == service) {
			return 0;
		}
		if (!(service instanceof NSService)) {
			return Integer.MIN_VALUE;
		}
		NSService s = (NSService) service;

		// With equal status, available pairs compare by count. Unavailable pairs compare by count
		// when both or neither are past the test interval; otherwise the one past it wins.
		if (s.status == this.status) {
			if (this.status) {
				return this.connCount - s.connCount;
			}

			// 服务不可用
			// 都处于可以检测可用服务的试用窗期内
			if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes
					.getTestInterval()
					&& System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes
							.getTestInterval()) {
				return this.connCount - s.connCount;
			}
			// 都不处于可以检测可用服务的试用窗期内
			if (System.currentTimeMillis() - this.lastTestTime < NetSignAgentRes
					.getTestInterval()
					&& System.currentTimeMillis() - s.lastTestTime < NetSignAgentRes
							.getTestInterval()) {
				return this.connCount - s.connCount;
			}

			// 此服务不处于检测可用服务的试用窗期内
			if (System.currentTimeMillis() - this.lastTestTime < NetSignAgentRes
					.getTestInterval()
					&& System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes
							.getTestInterval()) {
				return Integer.MAX_VALUE; // s优先
			}

			// 该服务处于检测可用服务的试用窗期内
			if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes
					.getTestInterval()
					&& System.currentTimeMillis() - s.lastTestTime < NetSignAgentRes
							.getTestInterval()) {
				return Integer.MIN_VALUE; // this优先
			}

			// Reached only if the clock moves between the checks above, since for one fixed time
			// the four cases cover every pair.
			return this.connCount - s.connCount;
		}
		// Mixed status: an unavailable endpoint whose test interval has elapsed competes on count;
		// otherwise the available one wins. For example, with an interval of 60000 ms and s last
		// tested 10000 ms ago, the result is MIN_VALUE.
		if (this.status) {
			// this可用，s不可用

			// s处于可试用窗口期时按连接数比较
			// 否则优先选择可用服务
			if (System.currentTimeMillis() - s.lastTestTime >= NetSignAgentRes
					.getTestInterval()) {
				return this.connCount - s.connCount;
			}
			return Integer.MIN_VALUE;
		}
		// this不可用，s可用
		if (System.currentTimeMillis() - this.lastTestTime >= NetSignAgentRes
				.getTestInterval()) {
			return this.connCount - s.connCount;
		}
		return Integer.MAX_VALUE;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof NSService)) {
			return false;
		}
		NSService s = (NSService) obj;
		// The ip check treats two nulls as equal: the services differ if this ip is set and does
		// not match, or if it is null while the other's is not.
		if (this.ip != null && !this.ip.equals(s.ip) || (this.ip == null && s.ip != null)) {
			return false;
		}
		if (this.port != s.port) {
			return false;
		}
		return true;
	}

	public String toString() {
		return new StringBuffer().append(this.ip).append(":")
				.append(this.port).toString();
	}
}
