/*
 * Thread pool whose sizes and queue bound come from configuration. When that option is enabled, it
 * keeps a list of the tasks its workers are currently running.
 */
package cn.com.brivotia.netsign.pools;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 处理服务进行的线程池。
 * 
 */
public class HandlerThreadPool extends ThreadPoolExecutor {
	private ArrayList handlers;

	public HandlerThreadPool() {
		super(ExtendedConfig.threadPoolCore(), ExtendedConfig
				.threadPoolMax(), 600, TimeUnit.SECONDS,
				new LinkedBlockingQueue(ExtendedConfig
						.getThreadPoolQueue()));
		// When the queue is full and all threads up to the maximum are busy, the submitting thread
		// runs the task itself instead of rejecting it.
		super.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		if (ExtendedConfig.isCatchHandler()) {
			handlers = new ArrayList();
		}
	}

	public void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		if (ExtendedConfig.isCatchHandler()) {
			// 多个工作线程会同时调用
			synchronized (handlers) {
				handlers.add(r);
			}
		}
	}

	public void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		if (ExtendedConfig.isCatchHandler()) {
			synchronized (handlers) {
				handlers.remove(r);
			}
		}
	}

}
