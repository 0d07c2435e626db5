/*
 * Read-only JMX attributes reporting thread pool sizing, task and queue counts per channel.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public interface ThreadPoolStatusMBean {

    int getCorePoolSize();

    int getLargestPoolSize();

    int getMaximumPoolSize();

    int getPoolSize();

    long getTaskCount();

    long getQueueSize();

    String getChannelName();
}
