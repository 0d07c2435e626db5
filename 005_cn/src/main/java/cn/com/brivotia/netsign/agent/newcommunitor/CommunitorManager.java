/*
 * Sends NSMessage requests to the configured services over ThinCommunitor connections in one of
 * three ways: a new short connection per call, a long connection taken from a CommunitorPool or
 * the single shared conn, or a broadcast to every service. The three sendMessage* paths first call
 * checkAllServices, which may start a background heartbeat, and then may take a permit from the
 * static sendMsgLock pool to limit concurrent sends. They then get a communitor, retry once on it
 * after reopening, and, in the short and long paths, fall over to the remaining services from a
 * fresh selector. The permit is released in finally blocks, including when getting a communitor
 * throws.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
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
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pool.Pool;
import cn.com.brivotia.netsign.pool.Poolable;

import java.security.Provider;
import java.security.Security;

public class CommunitorManager {
	private ThinCommunitor conn;
	private CommunitorPool pool;
	/**
	 * Static, so the heartbeat interval is measured across every manager instance.
	 */
	private static long lastCheck = 0;
	private ServiceManager sm;
	/**
	 * Permit pool that limits parallel sends; stays null when the max parallel thread setting is 0
	 * or less or creation failed, and then sends are not throttled.
	 */
	private static Pool sendMsgLock = null;

	static {
		try {
			if (NetSignAgentRes.getMaxParallelThread() > 0) {
				sendMsgLock = new Pool(
						"cn.com.brivotia.netsign.pool.SamplePoolable", NetSignAgentRes.getMaxParallelThread(), null);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		try {
			// Loaded by reflection and any failure is swallowed, so the agent still starts when
			// this class is absent.
			Class c = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) c.newInstance());
		} catch (Exception e) {
			//do nothing
		}

		// Registers INFOSEC in the library's own Security registry only when it is not already
		// there, so it is never added twice.
		if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
			cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
		}
	}

	/**
	 * Leaves conn, pool and sm unset.
	 */
	public CommunitorManager() {
	}

	/**
	 * The pool exists only when connection pooling is enabled; sendMessageUsingLongConnection
	 * relies on that same setting before touching pool.
	 */
	public CommunitorManager(boolean separateConfig) {
		if (NetSignAgentRes.isUseConnectionPool()) {
			pool = new CommunitorPool();
		}
		conn = new ThinCommunitor();
		sm = new ServiceManager(separateConfig);
	}

	public void buildCommunitorPool() {
		// Replaces the pool only when one already exists and pooling is on; with a null pool this
		// does nothing.
		if (pool != null && NetSignAgentRes.isUseConnectionPool()) {
			pool = new CommunitorPool();
		}
	}

	public void addService(NSService s) {
		sm.addService(s);
	}

	public void addService(NetSignService s) {
		sm.addService(s);
	}

	private void setPassword(NSMessage msg, NSService s) {
		// Only an NSPSService carries an API password; for other services msg keeps whatever
		// password an earlier call set on it.
		if (s instanceof NSPSService) {
			NSPSService pss = (NSPSService) s;
			msg.setApiPasswd(pss.getApiPasswd());
		}
	}

	public NSMessageOpt[] sendAll(NSMessage msg) {
		// Results are one entry per service, in list order; a null list yields an empty array
		// rather than null.
		ServiceList sl = sm.getInnerAllService();
		if (sl == null) {
			return new NSMessageOpt[0];
		}

		int i = 0;
		int size = sl.size();
		NSMessageOpt[] results = new NSMessageOpt[size];
		for (i = 0; i < size; i++) {
			NSService s = sl.getService(i);

			setPassword(msg, s);
			ThinCommunitor tc = null;
			try {
				tc = new ThinCommunitor(s);
				results[i] = tc.sendMessage(msg);
			} catch (NetSignAgentException e) {
				// First failure: close, wait 50 ms, then rebuild the communitor if its constructor
				// threw or reopen it, and send once more.
				if (tc != null) {
					tc.close();
				}

				try {
					Thread.sleep(50);
					if (tc == null) {
						tc = new ThinCommunitor(s);
					} else {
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
					// -9999 marks a failure that was not a NetSignAgentException.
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
				// Each result is tagged with its service IP, and each per-service communitor is
				// closed here.
				results[i].setAddress(s.getIp());
				if (tc != null) {
					tc.close();
				}
			}

		}

		return results;

	}

	/**
	 * Short connection: a new communitor is built per call and closed in the finally, whatever the
	 * outcome.
	 */
	public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg) throws NetSignAgentException {
		
		checkAllServices();
		
		NSMessageOpt resp = null;

		ServiceSelector selector = sm.select();

		Poolable lock = null;
		if (sendMsgLock != null) {
			try {
				// A failure to get a permit is ignored and the send goes ahead without one.
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
				//do nothing
			}
		}

		ThinCommunitor tc = null;
		try {
			tc = createNewThinCommunitor(selector);
		} finally {
			// If creating the communitor throws, the finally below is never reached, so the permit
			// must be released here.
			if (tc == null) {
				releaseSendLock(lock);
			}
		}
		try {
			resp = tc.sendMessage(msg);
			return resp;
		} catch (Exception e) {
			// First failure: reopen on the same service and resend; a second failure asks a new
			// selector and lets sendMsgFailedHandle try the other services.
			tc.close();

			try {
				tc.openConnection();
				resp = tc.sendMessage(msg);
			} catch (Exception e2) {
				tc.close();

				selector = sm.select();
				return sendMsgFailedHandle(msg, tc, selector, e2);
			}

		} finally {
			// Runs on every return, including the failover one, releasing the permit and closing
			// the connection.
			releaseSendLock(lock);

			tc.close();
		}
		return resp;
	}

	/**
	 * 直接使用服务序号发送报文，不切换到其他服务，失败将抛出异常
	 * @param msg
	 * @param serviceIndex
	 * @return
	 * @throws NetSignAgentException
	 */
	public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg,
			int serviceIndex) throws NetSignAgentException {
		
		// Unlike the selector path there is no failover: if reopening or resending throws, the
		// exception reaches the caller after the finally.
		checkAllServices();
		
		NSMessageOpt resp = null;

		Poolable lock = null;

		if (sendMsgLock != null) {
			try {
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
				//do nothing
			}
		}

		ThinCommunitor tc = null;
		try {
			tc = new ThinCommunitor(sm.getAllService().getService(
					serviceIndex));
		} finally {
			if (tc == null) {
				releaseSendLock(lock);
			}
		}
		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			tc.openConnection();
			resp = tc.sendMessage(msg);
		} finally {
			releaseSendLock(lock);

			tc.close();
		}

		return resp;
	}

	/**
	 * The token is ignored.
	 */
	public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg,
			Object isOwnerToken) throws NetSignAgentException {
		return sendMessageUsingLongConnection(msg);
	}

	/**
	 * Long connection: the communitor is not closed after a successful send, so it stays open for
	 * the next call.
	 */
	public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg)
			throws NetSignAgentException {
		
		checkAllServices();
		
		NSMessageOpt resp = null;
		ServiceSelector selector = sm.select();
		Poolable lock = null;
		if (sendMsgLock != null) {
			try {
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
				//do nothing
			}
		}

		ThinCommunitor tc = null;
		try {
			tc = getCommunitor(selector);
		} finally {
			if (tc == null) {
				releaseSendLock(lock);
			}
		}

		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			try {
				tc.openConnection();
				resp = tc.sendMessage(msg);
			} catch (Exception e2) {
				tc.close();
				selector = sm.select();
				return sendMsgFailedHandle(msg, tc, selector, e2);
			}
		} finally {
			// A pooled communitor goes back to the pool; with pooling off, the shared conn stays
			// open.
			if (NetSignAgentRes.isUseConnectionPool()) {
				pool.freeCommunitor(tc);
			}

			releaseSendLock(lock);
		}
		return resp;

	}

	/**
	 * Reuses tc, rebinding it to each service the selector still yields, and returns the first
	 * success. Each failure is logged, closed and remembered. When the services run out, the last
	 * exception is rethrown if it is a NetSignAgentException, otherwise -1006 is thrown.
	 */
	private NSMessageOpt sendMsgFailedHandle(NSMessage msg, ThinCommunitor tc,
			ServiceSelector selector, Exception exception)
			throws NetSignAgentException {
		NSService s = null;
		while ((s = selector.nextService()) != null) {
			try {
				tc.setService(s);
				return tc.sendMessage(msg);
			} catch (Exception e) {
				exception = e;
				ConsoleLogger.logException(e, e.getMessage());
				if (tc != null) {
					tc.close();
				}
			}
		}

		if (exception instanceof NetSignAgentException) {
			throw (NetSignAgentException) exception;
		}

		throw new NetSignAgentException(-1006,
				"all service are inavailable");
	}

	private ThinCommunitor getCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		if (NetSignAgentRes.isUseConnectionPool()) {
			return getPoolCommunitor(selector);
		} else {
			getThinCommunitor(selector);
			return conn;
		}
	}

	/**
	 * In mode 1 the selector's next choice is peeked. If it differs from the service the pooled
	 * communitor is bound to, the communitor is closed and rebound after reset, so binding starts
	 * from the selector's first choice again.
	 */
	private ThinCommunitor getPoolCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		int connMode = NetSignAgentRes.getConnectionMode();

		ThinCommunitor tc = pool.getCommunitor();
		try {
		if (tc.getService() != null) {
			if (connMode == 1) { //multi-connection
				//check next service changed
				NSService nss = selector.nextService();
				if (nss != null && !nss.equals(tc.getService())) {
					tc.close();
					selector.reset();
					ThinCommunitor.createThinCommunitor(selector, tc);
				}
			}
		} else { //first request: 创建通信连接
			ThinCommunitor.createThinCommunitor(selector, tc);
		}
		} catch (NetSignAgentException e) {
			// the caller gets no communitor to free, so it goes back to the pool here
			pool.freeCommunitor(tc);
			throw e;
		}
		return tc;

	}

	private void getThinCommunitor(ServiceSelector selector)
			throws NetSignAgentException {
		// Same rebinding rule as getPoolCommunitor, applied to the shared conn, but mode 1 draws a
		// fresh selector from sm instead of using the one passed in.
		int connMode = NetSignAgentRes.getConnectionMode();

		if (conn == null || conn.getService() == null) { //first request
			ThinCommunitor.createThinCommunitor(selector, conn);
		} else if (connMode == 1) {
			//check next service changed
			selector = sm.select();
			NSService nss = selector.nextService();
			if (nss != null && !nss.equals(conn.getService())) {
				conn.close();
				selector.reset();
				ThinCommunitor.createThinCommunitor(selector, conn);
			}
		}
	}
	
	private static void releaseSendLock(Poolable lock) {
		// A null lock, meaning throttling is off or no permit was obtained, releases nothing.
		if (sendMsgLock != null && lock != null) {
			try {
				sendMsgLock.freeObject(lock);
			} catch (Exception e) {
				//do nothing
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
	 * 启动检测
	 */
	private synchronized void checkAllServices() {
		// Elapsed time is clamped to 0 when the clock moves backward. With an interval of 30000, a
		// last check at 100000 and now 120000, x is 20000 and no test starts. Since lastCheck
		// starts at 0, the first call normally starts one.
		if (NetSignAgentRes.isAutoTest()) {
			long x = System.currentTimeMillis() - lastCheck;
			if (x < 0) {
				x = 0;
			}

			if (x >= NetSignAgentRes.getTestInterval()) {
				// The heartbeat runs on its own thread so the caller's send does not wait for
				// every service to answer.
				Thread t = new Thread(new ServiceTester());
				t.start();

				lastCheck = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Sends a HeartbeatProcessor message to every service through sendAll and discards the
	 * results.
	 */
	class ServiceTester implements Runnable {
		@Override
		public void run() {
			NSMessage msg = NetSignAgentUtil
					.createMessage("HeartbeatProcessor");
			sendAll(msg);
		}
	}

 
	/**
	 * Closes only the shared conn; pooled communitors are left as they are.
	 */
	public void closeCommunitor() {
		if (conn != null) {
			conn.close();
		}
	}
}
