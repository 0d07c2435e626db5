/*
 * Exposes a ThreadPoolExecutor's figures as MBean attributes; each getter reads the executor when
 * called, so nothing is cached.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shows the state of one channel's handler thread pool.
 */
public class ThreadPoolStatus implements ThreadPoolStatusMBean {
	private ThreadPoolExecutor executor;
	private String channelName;

	public ThreadPoolStatus(ThreadPoolExecutor executor, String channelName) {
		this.executor = executor;
		this.channelName = channelName;
	}

	public int getCorePoolSize() {
		return executor.getCorePoolSize();
	}

	/**
	 * The most threads the pool has ever held at once.
	 */
	public int getLargestPoolSize() {
		return executor.getLargestPoolSize();
	}

	public int getMaximumPoolSize() {
		return executor.getMaximumPoolSize();
	}

	public int getPoolSize() {
		return executor.getPoolSize();
	}

	/**
	 * Approximate per ThreadPoolExecutor: tasks ever scheduled, counting completed and running
	 * ones.
	 */
	public long getTaskCount() {
		return executor.getTaskCount();
	}

	/**
	 * Only tasks waiting in the queue, not those running.
	 */
	public long getQueueSize() {
		return executor.getQueue().size();
	}

	public String getChannelName() {
		return channelName;
	}
}
