/*
 * Gathers per-service monitoring figures and pushes them into the ServiceInfo MBeans. Its own
 * thread waits ten seconds, then repeatedly probes every started channel with a heartbeat and a
 * connection-count script and sleeps out the rest of the configured interval. Separately, as an
 * Observer of TaskQueue, update drains the queued failed tasks, refreshes running totals from the
 * queue's per-channel counters, derives per-minute figures as the difference to the totals at the
 * start of the minute, and copies both sets into each registered bean.
 */
package cn.com.brivotia.netsign.jmx;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.communication.multiple.Byte2StringRotator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.jmx.mbeans.ServiceInfo;
import cn.com.brivotia.netsign.jmx.mbeans.ServiceStat;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.ChannelManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ServiceInfoCollector implements Observer, Runnable {
	/**
	 * Time of the previous statTask run in milliseconds, compared by whole minute with the current
	 * run; it starts at 0, so the first run counts as a new minute.
	 */
	private long lastCollect;
	private HashMap totalInfos;// key:service name,value:ServiceStat,record
							   // total information about service
	private HashMap minInfos;// key:service name,value:ServiceStat,record info
							 // about service in one minute
	private HashMap totalInfosTmp;// temparory total information about tasks
	private HashMap lastInfos;// information about tasks in last collect
	/**
	 * Service map from ConfigManager, re-read on each loop of run so services added to the
	 * configuration are probed too.
	 */
	private HashMap scg;
	private Thread t;
	private boolean isStop = false;
	/**
	 * Array snapshot of the services; statTask and updateServiceInfo iterate it to decide which
	 * services get figures.
	 */
	private Service[] scs;
	/**
	 * Probe results of testServicePort, turned into status text by serviceStatus.
	 */
	private final static int SERVICE_DOWN = -1;
	private final static int SERVICE_ERROR = -2;
	private final static int SERVICE_OK = 0;
	private Byte2StringRotator rotator;
	public void run() {
		try {
			// Initial delay before the first probe round.
			Thread.sleep(10000);
		} catch (Exception ex) {
		}
		while (!isStop) {
			scg = ConfigManager.getServices();
			if (scg != null) {
				scs = (Service[]) (scg.values().toArray(new Service[0]));
				if (scs != null) {
					try{
						long beginTime = System.currentTimeMillis();
						int length = scs.length;
						for (int i = 0; i < length; i++) {
							ServerChannel channel = ChannelManager.
									getServerChannel(scs[i].getName());
							// Only channels that exist and report started are probed; the others
							// keep whatever status their bean last had.
							if (channel != null && channel.IsStarted()){
								ServiceInfo si = MBeanManager.
										getServiceInfoMBean(scs[i].getName());
								if (si != null) {
									si.setStatus(serviceStatus(scs[i]));
									si.setReqCount(tcpCountStat(scs[i]));
								}
							}
						}
						long interval = ExtendedConfig.getServiceInfoCollectInterval();
						long endTime = System.currentTimeMillis();
						// Sleeps only what is left of the interval: with an interval of 60000 ms
						// and a probe round of 12000 ms it sleeps 48000 ms; a round longer than
						// the interval gives a negative value, clamped to 0 so the next round
						// starts at once.
						interval = interval - (endTime - beginTime);
						interval = interval > 0 ? interval : 0;
						try{
							Thread.sleep(interval);
						}catch(Exception e){
						}
					}
					catch(Throwable t){
						ConsoleLogger.logException(t);
					}
				}
			}
		}
	}

	private String tcpCountStat(Service conf) {
		// Without a configured "tcpcc" script the count is reported as "0"; otherwise the script
		// runs with the service port as its only argument and whatever MonitorUtil.execute returns
		// is used as the count.
		String shell = ExtendedConfig.getShellFile("tcpcc");
		if (shell == null || shell.equals("")) {
			return "0";
		}
		String cmd = shell + " " + conf.getPort();
		String result = MonitorUtil.execute(cmd);
		return result;
	}

	private String serviceStatus(Service conf) {
		int status = testServicePort(conf.getIp(), conf.getPort());
		// testServicePort returns only the three codes below, so the default branch is not reached
		// from here.
		switch (status) {
		case SERVICE_DOWN:
			return "stop";
		case SERVICE_OK:
			return "running";
		case SERVICE_ERROR:
			return "error";
		default:
			return "";
		}
	}

	private Socket createConnection(String ip, int port) {
		Socket s = null;
		try {
			// A null or "*" address is probed over loopback, with a 10 s connect timeout.
			if (ip == null || ip.equals("*")) {
				s = new Socket();
				s.connect(new InetSocketAddress("127.0.0.1",port),10000);
			} else {
				s = new Socket();
				s.connect(new InetSocketAddress(ip,port),10000);
			}
			// Linger on with a zero timeout makes close reset the connection at once instead of
			// leaving it in TIME_WAIT; reads wait at most 60 s.
			s.setSoLinger(true, 0);
			s.setTcpNoDelay(true);
			s.setSoTimeout(60*1000);
		} catch (Exception ex) {
		}
		return s;
	}

	private int testServicePort(String ip, int port) {
		// Builds a heartbeat request for "HeartbeatProcessor"; if the send and the receive both
		// return without an exception the service counts as running.
		NSMessage am = new NSMessage();
		am.setType("REQUEST");
		am.setProcessor("HeartbeatProcessor");
		am.setCommunicateMode(1);
		am.setZipMode(false);
		if (ip == null || ip.equals("*")) {
			ip = "127.0.0.1";
		}
		Socket s = createConnection(ip, port);
		if (s != null) {
			try {
				MultiCommunicator comm = new MultiCommunicator(s);
				comm.send(am);
				comm.recv();
			} catch (Exception ex) {
				ConsoleLogger.logException(ex);
				String msg = ex.getMessage();
				// An exception whose message contains "timeout" in any letter case is reported as
				// error, any other exception as down.
				if(msg != null && msg.toLowerCase().indexOf("timeout") > -1){
					return SERVICE_ERROR;
				}
				return SERVICE_DOWN;
			} finally {
				// The close runs on every path, including the returns from the catch block.
				try {
					s.close();
				} catch (Exception ex) {
				}
			}
		} else {
			return SERVICE_DOWN;
		}
		return SERVICE_OK;
	}

	public void start() {
		t = new Thread(this);
		t.start();
	}

	/**
	 * Only sets the flag; the thread sees it after its current sleep, so it can run one more probe
	 * round.
	 */
	public void stop() {
		isStop = true;
		t = null;
	}

	public ServiceInfoCollector() {
		// Seeds the total, minute, temporary and last maps with an entry per configured service;
		// services that appear later get entries on demand in statTask.
		scg = ConfigManager.getServices();
		totalInfos = new HashMap();
		minInfos = new HashMap();
		totalInfosTmp = new HashMap();
		lastInfos = new HashMap();
		if (scg != null && scg.size() > 0) {
			scs = (Service[]) (scg.values().toArray(new Service[0]));
			if (scs != null) {
				int length = scs.length;
				for (int i = 0; i < length; i++) {
					Service sc = scs[i];
					totalInfos.put(sc.getName(), MBeanManager.
							createServiceStat(sc.getName()));
					minInfos.put(sc.getName(), MBeanManager.
							createServiceStat(sc.getName()));
					totalInfosTmp.put(sc.getName(), new ServiceStatTmp(sc.getName()));
					lastInfos.put(sc.getName(), new ServiceStatTmp(sc.getName()));
					rotator = new Byte2StringRotator();
				}
			}
		}
	}

	/**
	 * Called on the QueueWatcher thread through notifyObservers and synchronized so two updates
	 * never interleave changes to the stat maps; statTask runs first because it adds the
	 * totalInfos entry that updateServiceInfo reads for each service in scs.
	 */
	public synchronized void update(Observable obser, Object obj) {
		TaskQueue queue = (TaskQueue) obser;
		// getTasks hands over the queue's current list of failed tasks, which statTask then
		// empties.
		ArrayList ts = queue.getTasks();
		statTask(ts, queue.getTaskCount());
		updateServiceInfo();
	}

	private void updateServiceInfo() {
		ServiceStat stat;
		if (scs != null) {
			int length = scs.length;
			for (int i = 0; i < length; i++) {
				stat = (ServiceStat) totalInfos.
						get(scs[i].getName());
				ServiceInfo si = MBeanManager.
						getServiceInfoMBean(stat.getChannelName());
				// Beans exist only at the "full" monitor level, so below it the figures are
				// computed but not published.
				if (si != null) {
					si.setTotalTaskCount(stat.getTotalTrans());
					si.setTotalSuccessTaskCount(stat.getTotalSuccessTrans());
					si.setTotalSuccessTaskPercent(stat.getSuccessPercent());
					si.setTotalFailedTaskCount(stat.getTotalFailedTrans());
					si.setTotalFailedDescribe(stat.getFailedDesc().toString());
					stat = (ServiceStat) minInfos.
							get(scs[i].getName());
					si.setMinTaskCount(stat.getTotalTrans());
					si.setMinSuccessTaskCount(stat.getTotalSuccessTrans());

					si.setMinSuccessTaskPercent(stat.getSuccessPercent());
					si.setMinFailedTaskCount(stat.getTotalFailedTrans());
					si.setMinFailedDescribe(stat.getFailedDesc().toString());
				}

			}
		}
	}

	private void statTask(ArrayList ts, HashMap taskCounts) {
		ServiceStat stat;
		ServiceStatTmp statTmp;
		ServiceStatTmp last;
		ServiceStatTmp tmp;
		Task t;
		int size;
		TaskCount tc;
		long now = System.currentTimeMillis();
		// The keys are copied into a String[], so channel IDs used as keys must be Strings; each
		// counter's totals overwrite the temporary entry's totals rather than adding to them.
		String[] ns = (String[])taskCounts.keySet().toArray(new String[taskCounts.keySet().size()]);
		int length = ns.length;
		for(int i = 0; i < length; i++){
			tc = (TaskCount)taskCounts.get(ns[i]);
			tmp = (ServiceStatTmp) totalInfosTmp.
						get(ns[i]);
			if(tmp == null){
				tmp = new ServiceStatTmp(ns[i]);
				totalInfosTmp.put(ns[i], tmp);
			}
			tmp.total = tc.getTotal();
			tmp.totalSuccess = tc.getSuccess();
			tmp.totalFailed = tc.getFailed();

		}
		size = ts.size();
		// size is fixed first because remove(0) shrinks the list on each pass; each failed task
		// raises the count kept as a decimal string under its error number, so "2" stored for
		// error -3 becomes "3".
		for (int i = 0; i < size; i++) {
			t = (Task) ts.remove(0);
			tmp = (ServiceStatTmp) totalInfosTmp.
					get(t.getChannelID() + "");
			if(tmp == null){
				tmp = new ServiceStatTmp(t.getChannelID());
				totalInfosTmp.put(t.getChannelID(), tmp);
			}
			String errorCount = (String)tmp.failedDesc.get(t.getErrorNum() + "");
			if (errorCount != null) {
				int errorCountInt = Integer.parseInt(errorCount);
				errorCountInt += 1;
				tmp.failedDesc.put(t.getErrorNum()+"",
													 errorCountInt +
													 "");
			}
			else {
				tmp.failedDesc.put(t.getErrorNum()+"", "1");
			}
		}
		// ts is the list handed over by getTasks, so clearing it touches no list the queue still
		// writes to.
		ts.clear();
		ts = null;
		if(scs != null){
			int length1 = scs.length;
			// Totals are overwritten from the running counters, while this collect's error counts
			// are added into the total stat's failedDesc, which is not cleared here and so keeps
			// adding up across collects.
			for(int i = 0; i < length1;i++){
				stat = (ServiceStat) totalInfos.
						get(scs[i].getName());
				if(stat == null ){
					stat = MBeanManager.createServiceStat(scs[i].getName());
					totalInfos.put(scs[i].getName(), stat);
				}
				statTmp = (ServiceStatTmp)totalInfosTmp.get(scs[i].getName());
				if(statTmp == null){
					statTmp = new ServiceStatTmp(scs[i].getName());
					totalInfosTmp.put(scs[i].getName(), statTmp);
				}
				updateServiceStatTotal(stat,statTmp);

			}
			int length2 = scs.length;
			// last holds the totals seen at the first collect of the current minute, so with
			// last.total 120 and a current total of 150 the minute count is 30; on a minute change
			// stat is cleared and last takes the current totals, giving 0 for that collect.
			for(int i =0; i < length2;i++){
				stat = (ServiceStat) minInfos.
						get(scs[i].getName());
				if(stat == null){
					stat = MBeanManager.createServiceStat(scs[i].getName());
					minInfos.put(scs[i].getName(), stat);
				}
				last = (ServiceStatTmp)lastInfos.get(scs[i].getName());
				if(last == null){
					last = new ServiceStatTmp(scs[i].getName());
					lastInfos.put(scs[i].getName(), last);
				}
				statTmp = (ServiceStatTmp)totalInfosTmp.get(scs[i].getName());
				// a new minute has begun since the last collect
				if(now / (1000*60) != lastCollect / (1000*60)){
					stat.clear();
					last.total = statTmp.total;
					last.totalSuccess = statTmp.totalSuccess;
					last.totalFailed = statTmp.totalFailed;
				}
				updateServiceStatMin(stat,last,statTmp);
				// Zeroing the temporary entry makes the next collect add only errors from tasks
				// queued after this one; its totals are refilled from the queue's counters for
				// channels that have one.
				statTmp.clear();
			}

		}
		lastCollect = now;

	}

	/**
	 * Minute counts are current minus minute-start totals; this collect's error counts are added
	 * into the minute failedDesc, which therefore grows until a minute change clears stat.
	 */
	private void updateServiceStatMin(ServiceStat stat,
																		ServiceStatTmp last, ServiceStatTmp tmp) {
		stat.setTotalTrans(tmp.total - last.total);
		stat.setTotalFailedTrans(tmp.totalFailed - last.totalFailed );
		stat.setTotalSuccessTrans(tmp.totalSuccess - last.totalSuccess);
		long totalTrans = Long.parseLong(stat.getTotalTrans());
		long totalSuccess = Long.parseLong(stat.getTotalSuccessTrans());
		// Integer percentage rounded down: 7 successes of 9 give 700 / 9 = 77, so "77%"; zero
		// transactions give "0%" instead of dividing by zero.
		String successPercent = totalTrans != 0 ? ( (totalSuccess * 100 /
			totalTrans) + "%") : "0%";
		stat.setSuccessPercent( successPercent);
		Set keys = tmp.failedDesc.keySet();

		if (keys != null && keys.size() > 0) {
			String[] keysStr = (String[]) keys.toArray(new String[0]);
			HashMap desc = stat.getFailedDesc();
			String value;
			int length = keysStr.length;
			for (int i = 0; i < length; i++) {
				value = (String)desc.get(keysStr[i]);
				// Counts are decimal strings: an existing "3" plus a new "2" is stored as "5"; a
				// missing or empty entry simply takes the new count.
				if (value == null || value.equals("")) {
					desc.put(keysStr[i], tmp.failedDesc.get(keysStr[i]));
				} else {
					value = (Long.parseLong(value) +
								Long.parseLong( (String) tmp.failedDesc.
																 get(keysStr[i])))
									+"";
					desc.put(keysStr[i], value);
				}
			}

		}
	}

	/**
	 * Works like the minute update but uses the running totals directly, so no baseline is
	 * subtracted.
	 */
	private void updateServiceStatTotal(ServiceStat stat,
																		ServiceStatTmp tmp) {
		stat.setTotalTrans(tmp.total);
		stat.setTotalFailedTrans(tmp.totalFailed );
		stat.setTotalSuccessTrans(tmp.totalSuccess);
		long totalTrans = Long.parseLong(stat.getTotalTrans());
		long totalSuccess = Long.parseLong(stat.getTotalSuccessTrans());
		String successPercent = totalTrans != 0 ? ( (totalSuccess * 100 /
			totalTrans) + "%") : "0%";
		stat.setSuccessPercent( successPercent);
		Set keys = tmp.failedDesc.keySet();
		if (keys != null && keys.size() > 0) {
			String[] keysStr = (String[]) keys.toArray(new String[0]);
			HashMap desc = stat.getFailedDesc();
			String value;
			int length = keysStr.length;
			for (int i = 0; i < length; i++) {
				value = (String)desc.get(keysStr[i]);
				if (value == null || value.equals("")) {
					desc.put(keysStr[i], tmp.failedDesc.get(keysStr[i]));
				} else {
					value = (Long.parseLong(value) +
								Long.parseLong( (String) tmp.failedDesc.
																 get(keysStr[i])))
									+"";
					desc.put(keysStr[i], value);
				}
			}

		}
	}
	/**
	 * Per-channel scratch counters: totals copied from the queue's TaskCount and failed-task
	 * counts per error number gathered since the last clear.
	 */
	class ServiceStatTmp {

		public String channelID = "0";
		public long total = 0;
		public long totalSuccess = 0;
		public long totalFailed = 0;
		public HashMap failedDesc = new HashMap();

		public ServiceStatTmp(String id) {
			channelID = id;
		}

		public void clear() {
			total = 0;
			totalSuccess = 0;
			totalFailed = 0;
			failedDesc = new HashMap();
		}
	}
}
