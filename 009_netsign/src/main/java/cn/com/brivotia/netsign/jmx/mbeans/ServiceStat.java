/*
 * Keeps one channel's transaction totals, success rate and failure descriptions as strings for a
 * JMX MBean. Counters start at "0" and the rate at "0%"; clear() restores those and empties the
 * failure map. The long overloads store the decimal text of a number, so callers can count in
 * longs.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

import java.util.HashMap;

public class ServiceStat implements ServiceStatMBean {

	private String channelName;
	private String channelID;
	private String totalTrans;
	private String totalSuccessTrans;
	private String successPercent;
	private String totalFailedTrans;
	/**
	 * Raw map of failure descriptions; getFailedDesc hands out this same instance, so changes made
	 * through it show in the MBean.
	 */
	private HashMap failedDesc;
	
	public ServiceStat(){
		channelID="0";
		totalTrans="0";
		totalSuccessTrans="0";
		successPercent="0%";
		totalFailedTrans="0";
		failedDesc=new HashMap();
		channelName="";
	}
	
	/**
	 * Keeps channelID and channelName, so the stat can be reset without identifying the channel
	 * again.
	 */
	public void clear(){
		totalTrans="0";
		totalSuccessTrans="0";
		successPercent="0%";
		totalFailedTrans="0";
		failedDesc.clear();
	}
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String name) {
		this.channelName = name;
	}
	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public HashMap getFailedDesc() {
		return failedDesc;
	}

	public void setFailedDesc(HashMap failedDesc) {
		this.failedDesc = failedDesc;
	}

	public String getSuccessPercent() {
		return successPercent;
	}

	public void setSuccessPercent(String successPercent) {
		this.successPercent = successPercent;
	}

	public String getTotalFailedTrans() {
		return totalFailedTrans;
	}

	public void setTotalFailedTrans(String totalFailedTrans) {
		this.totalFailedTrans = totalFailedTrans;
	}

	public void setTotalFailedTrans(long num) {
		// Stores the decimal text, so 1200 becomes "1200".
		this.totalFailedTrans = new StringBuilder(String.valueOf(num)).toString();
	}
	
	public String getTotalSuccessTrans() {
		return totalSuccessTrans;
	}

	public void setTotalSuccessTrans(String totalSuccessTrans) {
		this.totalSuccessTrans = totalSuccessTrans;
	}

	public void setTotalSuccessTrans(long num) {
		this.totalSuccessTrans = new StringBuilder(String.valueOf(num)).toString();
	}
	
	
	public String getTotalTrans() {
		return totalTrans;
	}

	public void setTotalTrans(String totalTrans) {
		this.totalTrans = totalTrans;
	}
	
	public void setTotalTrans(long num) {
		this.totalTrans = new StringBuilder(String.valueOf(num)).toString();
	}
	

}
