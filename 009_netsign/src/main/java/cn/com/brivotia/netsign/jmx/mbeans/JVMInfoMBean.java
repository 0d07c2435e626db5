/*
 * Read-only JMX attributes reporting JVM memory figures as int values.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public interface JVMInfoMBean {
    int getJVMMAXMemory();

    int getJVMUsedMemory();

    int getJVMFreeMemory();

    int getJVMMemoryUsedPercent();

}
