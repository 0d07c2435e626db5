/*
 * Per-channel transaction statistics exposed to JMX as read-only attributes.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

import java.util.HashMap;

public interface ServiceStatMBean {

    String getChannelID();

    /**
     * Untyped HashMap attribute, unlike the String getters.
     */
    HashMap getFailedDesc();

    String getSuccessPercent();

    String getTotalFailedTrans();

    String getTotalSuccessTrans();

    String getTotalTrans();

    String getChannelName();
}
