/*
 * Per-channel service figures exposed to JMX as read-only String attributes; standard MBean naming
 * maps each getter, such as getStatus, to an attribute.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public interface ServiceInfoMBean {

    String getChannelName();

    /**
     * Min and Total getters come in matching pairs.
     */
    String getMinFailedDescribe();

    String getMinFailedTaskCount();

    String getMinSuccessTaskCount();

    String getMinSuccessTaskPercent();

    String getMinTaskCount();

    String getReqCount();

    String getRunTime();

    String getStartTime();

    String getStatus();

    String getTotalFailedDescribe();

    String getTotalFailedTaskCount();

    String getTotalSuccessTaskCount();

    String getTotalSuccessTaskPercent();

    String getTotalTaskCount();

}
