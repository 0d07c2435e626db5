/*
 * Sends messages to signing services picked by a service manager, in one of three ways: over a
 * fresh connection per call, over a kept-open connection, or to every service at once. A kept-open
 * connection is either one shared communitor or one borrowed from a pool when pooling is enabled.
 * A selector-based send may first start a background heartbeat. It then tries the chosen
 * connection, reconnects and retries once on failure, and finally walks a new selection service by
 * service until one answers.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.agent.service.ServiceList;
import cn.com.brivotia.netsign.agent.service.ServiceManager;
import cn.com.brivotia.netsign.agent.service.ServiceSelector;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

public class CommunitorManager {
	private ThinCommunitor conn;
	private CommunitorPool pool;
	/**
	 * Time of the last heartbeat start; it is static, so all managers share one check interval.
	 */
	private static long lastCheck = 0L;
	private ServiceManager sm;

	public CommunitorManager(boolean isUsingCommonServicemanager) {
		if (NetSignAgentRes.isUseConnectionPool()) {
			this.pool = new CommunitorPool();
		}
		this.conn = new ThinCommunitor();
		this.sm = new ServiceManager(isUsingCommonServicemanager);
	}

	/**
	 * Replaces the pool with a freshly filled one, but only when a pool already exists and pooling
	 * is enabled.
	 */
	public void buildCommunitorPool() {
		if ((this.pool != null) && (NetSignAgentRes.isUseConnectionPool()))
			this.pool = new CommunitorPool();
	}

	public void addService(NSService s) {
		this.sm.addService(s);
	}

	public void addService(NetSignService s) {
		this.sm.addService(s);
	}

	private void setPassword(NSMessage msg, NSService s) {
		if (!(s instanceof NSPSService))
			return;
		NSPSService pss = (NSPSService) s;
		msg.setApiPasswd(pss.getApiPasswd());
	}

	/**
	 * Each service gets its own short connection. On failure it waits 50 ms, reconnects and
	 * retries once; if that retry throws an agent exception, the slot holds the first failure's
	 * code and message, and other errors give -9999. The array is indexed like the service list
	 * and is empty when there is none.
	 */
	public NSMessageOpt[] sendAll(NSMessage msg) {
		ServiceList sl = this.sm.getInnerAllService();
		if (sl == null) {
			return new NSMessageOpt[0];
		}
		int size = sl.size();
		NSMessageOpt[] results = new NSMessageOpt[size];
		for (int i = 0; i < size; i++) {
			NSService s = sl.getService(i);
			setPassword(msg, s);
			ThinCommunitor tc = null;
			try {
				tc = new ThinCommunitor(s);
				results[i] = tc.sendMessage(msg);
			} catch (NetSignAgentException e) {
				if (tc != null) {
					tc.close();
				}
				try {
					Thread.sleep(50L);
					if (tc == null)
						tc = new ThinCommunitor(s);
					else {
						tc.openConnection();
					}
					results[i] = tc.sendMessage(msg);
				} catch (NetSignAgentException nsae) {
					NSMessageOpt tmpMsg = new NSMessageOpt();
					tmpMsg.setResult(e.getErrorCode());
					tmpMsg.setErrMsg(e.getMessage());
					results[i] = tmpMsg;
				} catch (Exception oe) {
					NSMessageOpt tmpMsg = new NSMessageOpt();
					tmpMsg.setResult(-9999);
					tmpMsg.setErrMsg(oe.toString());
					results[i] = tmpMsg;
					e.printStackTrace();
				}
			} catch (Exception e) {
				NSMessageOpt tmpMsg = new NSMessageOpt();
				tmpMsg.setResult(-9999);
				tmpMsg.setErrMsg(e.toString());
				results[i] = tmpMsg;
				e.printStackTrace();
			} finally {
				if (tc != null)
					tc.close();
			}
		}
		return results;
	}

	public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg)
			throws NetSignAgentException {
		checkAllServices();

		NSMessageOpt resp = null;

		ServiceSelector selector = this.sm.select();

		ThinCommunitor tc = createNewThinCommunitor(selector);
		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			try {
				tc.openConnection();
				resp = tc.sendMessage(msg);
			} catch (Exception e1) {
				tc.close();
				selector = this.sm.select();
				// Both attempts on the first service failed, so a fresh selection is walked using
				// the same communitor.
				resp = sendMsgFailedHandle(msg, tc, selector);
			}
		} finally {
			tc.close();
		}

		return resp;
	}

	public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg,
			int serviceIndex) throws NetSignAgentException {
		checkAllServices();

		NSMessageOpt resp = null;

		ThinCommunitor tc = new ThinCommunitor(this.sm.getAllService().getService(serviceIndex));
		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			tc.openConnection();
			resp = tc.sendMessage(msg);
		} finally {
			tc.close();
		}

		return resp;
	}

	public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg)
			throws NetSignAgentException {
		checkAllServices();

		NSMessageOpt resp = null;

		ServiceSelector selector = this.sm.select();

		ThinCommunitor tc = getCommunitor(selector);
		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			try {
				tc.openConnection();
				resp = tc.sendMessage(msg);
			} catch (Exception e1) {
				tc.close();
				selector = this.sm.select();
				resp = sendMsgFailedHandle(msg, tc, selector);
			}
		} finally {
			// A pooled communitor goes back to the pool with its connection still open; without
			// pooling, the shared one stays open for the next call.
			if (NetSignAgentRes.isUseConnectionPool())
				this.pool.freeCommunitor(tc);
		}
		return resp;
	}

	private NSMessageOpt sendMsgFailedHandle(NSMessage msg, ThinCommunitor tc,
			ServiceSelector selector) throws NetSignAgentException {
		NSService s = null;
		// The connection to each failed service is closed before the next one is tried, and -1006
		// is thrown once the selector runs out.
		while ((s = selector.nextService()) != null)
			try {
				tc.setService(s);
				return tc.sendMessage(msg);
			} catch (Exception e) {
				tc.close();
			}
		throw new NetSignAgentException(-1006, "all service are inavailable");
	}

	private ThinCommunitor getCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		if (NetSignAgentRes.isUseConnectionPool())
			return getPoolCommunitor(selector);
		getThinCommunitor(selector);
		return this.conn;
	}

	/**
	 * With connection mode 1, a borrowed communitor is moved to the selector's first service when
	 * that differs from its current one. A communitor with no service yet is connected to the
	 * first reachable service.
	 */
	private ThinCommunitor getPoolCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		int connMode = NetSignAgentRes.getConnectionMode();
		ThinCommunitor tc = this.pool.getCommunitor();
		boolean ready = false;
		try {
			if (tc.getService() == null) {
				ThinCommunitor.createThinCommunitor(selector, tc);
			} else if (connMode == 1) {
				NSService nss = selector.nextService();
				if ((nss != null) && (!nss.equals(tc.getService()))) {
					tc.close();
					selector.reset();
					ThinCommunitor.createThinCommunitor(selector, tc);
				}
			}
			ready = true;
		} finally {
			// If connecting threw, the communitor is handed back to the pool here so later
			// borrowers don't lose it.
			if (!ready && tc != null)
				this.pool.freeCommunitor(tc);
		}
		return tc;
	}

	private void getThinCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		int connMode = NetSignAgentRes.getConnectionMode();
		if ((this.conn == null) || (this.conn.getService() == null))
			ThinCommunitor.createThinCommunitor(selector, this.conn);
		else if (connMode == 1) {
			// Mode 1 re-selects from the manager instead of using the given selector, and
			// reconnects only when the chosen service has changed.
			selector = this.sm.select();
			NSService nss = selector.nextService();
			if ((nss != null) && (!nss.equals(this.conn.getService()))) {
				this.conn.close();
				selector.reset();
				ThinCommunitor.createThinCommunitor(selector, this.conn);
			}
		}
	}

	private ThinCommunitor createNewThinCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		NetSignAgentRes.getConnectionMode();
		ThinCommunitor tc = new ThinCommunitor();
		ThinCommunitor.createThinCommunitor(selector, tc);
		return tc;
	}

	/**
	 * With auto-test on, starts a heartbeat thread at most once per test interval. For example, an
	 * interval of 60000 with the last start 10000 ms ago starts nothing. A negative elapsed time
	 * counts as zero.
	 */
	private synchronized void checkAllServices() {
		if (NetSignAgentRes.isAutoTest()) {
			long x = System.currentTimeMillis() - lastCheck;
			if (x < 0L) {
				x = 0L;
			}
			if (x >= NetSignAgentRes.getTestInterval()) {
				Thread t = new Thread(new ServiceTester());
				t.start();
				lastCheck = System.currentTimeMillis();
			}
		}
	}

	public void closeCommunitor() {
		if (this.conn != null)
			this.conn.close();
	}

	/**
	 * Runs sendAll with a heartbeat message and discards the results; its effect is the up or down
	 * status each send records on the services.
	 */
	class ServiceTester implements Runnable {
		ServiceTester() {
		}

		public void run() {
			NSMessage msg = NetSignAgentUtil
					.createMessage("HeartbeatProcessor");
			CommunitorManager.this.sendAll(msg);
		}
	}
}
