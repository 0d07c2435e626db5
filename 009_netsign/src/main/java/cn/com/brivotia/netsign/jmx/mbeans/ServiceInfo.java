/*
 * Holds one channel's service figures as text for a JMX MBean, with plain setters filled in by the
 * caller. The start time is kept twice: as epoch milliseconds, used to compute the running time,
 * and as a formatted string stamped when those milliseconds are set. Run time is recomputed from
 * the clock on each read while the status says running, so setStatus and setStartTimeL must both
 * be called before getRunTime.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceInfo implements ServiceInfoMBean {

	/**
	 * Epoch milliseconds of the start; zero until setStartTimeL is called.
	 */
	private long startTimeL;
	private String startTime;
	private String runTime;
	private String status;
	private String reqCount;
	private String totalTaskCount;
	private String totalSuccessTaskCount;
	private String totalSuccessTaskPercent;
	private String totalFailedTaskCount;
	private String totalFailedDescribe;
	private String minTaskCount;
	private String minSuccessTaskCount;
	private String minSuccessTaskPercent;
	private String minFailedTaskCount;
	private String minFailedDescribe;
	private String channelName;
	
	/**
	 * Gives startTime its year-month-day hour:minute:second text form.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public long getStartTimeL() {
		return startTimeL;
	}
	public void setStartTimeL(long startTimeL) {
		this.startTimeL = startTimeL;
		// The text is stamped from the moment of this call, not from the argument, so the two
		// agree only when the caller passes the current time.
		startTime=format.format(new Date());//当前时间用
	}
	
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getMinFailedDescribe() {
		return minFailedDescribe;
	}
	public void setMinFailedDescribe(String minFailedDescribe) {
		this.minFailedDescribe = minFailedDescribe;
	}
	public String getMinFailedTaskCount() {
		return minFailedTaskCount;
	}
	public void setMinFailedTaskCount(String minFailedTaskCount) {
		this.minFailedTaskCount = minFailedTaskCount;
	}
	public String getMinSuccessTaskCount() {
		return minSuccessTaskCount;
	}
	public void setMinSuccessTaskCount(String minSuccessTaskCount) {
		this.minSuccessTaskCount = minSuccessTaskCount;
	}
	public String getMinSuccessTaskPercent() {
		return minSuccessTaskPercent;
	}
	public void setMinSuccessTaskPercent(String minSuccessTaskPercent) {
		this.minSuccessTaskPercent = minSuccessTaskPercent;
	}
	public String getMinTaskCount() {
		return minTaskCount;
	}
	public void setMinTaskCount(String minTaskCount) {
		this.minTaskCount = minTaskCount;
	}
	public String getReqCount() {
		return reqCount;
	}
	public void setReqCount(String reqCount) {
		this.reqCount = reqCount;
	}
	public String getRunTime() {
		
		// Status must be non-null; a status not containing "running" returns the last runTime set
		// or computed, so the value freezes once the service stops.
		if(status.indexOf("running")>-1){
			long n=System.currentTimeMillis();
			long d=n-startTimeL;//ms
			// A start at or after now leaves the previous runTime unchanged.
			if(d>0){
				d=d/1000;
				// Splits whole seconds into days, hours, minutes and seconds: 90061 s gives 1 day,
				// 1 hour, 1 minute and 1 second.
				int day=(int)d/(3600*24);
				int hour=(int)(d%(3600*24))/3600;
				int minute=(int)((d%(3600*24)%3600))/60;
				int second=(int)((d%(3600*24))%3600)%60;
				runTime=day+"days "+hour+"hours "+minute+"minutes "+second+"seconds";
			}
		}
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotalFailedDescribe() {
		return totalFailedDescribe;
	}
	public void setTotalFailedDescribe(String totalFailedDescribe) {
		this.totalFailedDescribe = totalFailedDescribe;
	}
	public String getTotalFailedTaskCount() {
		return totalFailedTaskCount;
	}
	public void setTotalFailedTaskCount(String totalFailedTaskCount) {
		this.totalFailedTaskCount = totalFailedTaskCount;
	}
	public String getTotalSuccessTaskCount() {
		return totalSuccessTaskCount;
	}
	public void setTotalSuccessTaskCount(String totalSuccessTaskCount) {
		this.totalSuccessTaskCount = totalSuccessTaskCount;
	}
	public String getTotalSuccessTaskPercent() {
		return totalSuccessTaskPercent;
	}
	public void setTotalSuccessTaskPercent(String totalSuccessTaskPercent) {
		this.totalSuccessTaskPercent = totalSuccessTaskPercent;
	}
	public String getTotalTaskCount() {
		return totalTaskCount;
	}
	public void setTotalTaskCount(String totalTaskCount) {
		this.totalTaskCount = totalTaskCount;
	}

}
