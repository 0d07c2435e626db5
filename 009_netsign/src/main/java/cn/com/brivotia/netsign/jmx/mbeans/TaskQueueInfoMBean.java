package cn.com.brivotia.netsign.jmx.mbeans;

/**
 * The task queue's shared MBean holder; MBeanManager hands out one instance. No caller reads a
 * member of it.
 */
public class TaskQueueInfoMBean {
}
