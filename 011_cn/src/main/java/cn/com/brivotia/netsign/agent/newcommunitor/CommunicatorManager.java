/*
 * Sends agent messages to the NetSign services held by a ServiceManager, over either a short-lived
 * ThinCommunicator opened for one call or a long-lived one reused from the conn field or from a
 * CommunicatorPool. Every send path first calls checkAllServices, which may start a background
 * heartbeat that sendAll broadcasts to every service. Each path then takes a permit from the
 * static sendMsgLock pool, which limits concurrent sends across all managers when the configured
 * parallel-thread limit is positive. A failed send is retried once on the same connection, and the
 * selector-based paths then try the remaining services through sendMsgFailedHandle. The permit
 * must be released exactly once on every exit: either right after a communicator could not be
 * made, or in the final finally block.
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

public class CommunicatorManager implements Cloneable {
	private ThinCommunicator conn;

	private CommunicatorPool pool;

	private ServiceManager sm;

	/**
	 * Static, so the heartbeat interval is tracked once for the whole class rather than per
	 * manager.
	 */
	private static long lastCheck = 0;

	/**
	 * Static pool whose objects serve only as permits; it stays null when the limit is zero or
	 * negative, and every send path then skips throttling.
	 */
	private static Pool sendMsgLock = null;

	static {
		// The provider is loaded by class name so that a missing class only skips this step, since
		// the exception is swallowed; the second registry below gets a provider only when none
		// named INFOSEC is present.
		try {
			Class c = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) c.newInstance());
		} catch (Exception e) {
		}

		if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
			cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
		}
		createMsgLock();
	}

	public static void createMsgLock() {
		try {
			// For example, a limit of 8 gives a pool of 8 SamplePoolable permits, so at most 8
			// threads send at once; if building the pool fails, the error is printed and
			// sendMsgLock keeps its previous value.
			if (NetSignAgentRes.getMaxParallelThread() > 0) {
				String clazz = "cn.com.brivotia.netsign.pool.SamplePoolable";
				sendMsgLock = new Pool(clazz, NetSignAgentRes.getMaxParallelThread(), null);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	public CommunicatorManager() {
	}

	private boolean shareService;

	// shareService 是否共享service对象
	public CommunicatorManager(boolean shareService) {
		if (NetSignAgentRes.isUseConnectionPool()) {
			pool = new CommunicatorPool();
		}
		conn = new ThinCommunicator();
		sm = new ServiceManager(shareService);
		this.shareService = shareService;
	}

	/**
	 * usePool decides only whether a pool exists; getCommunicator still requires the global
	 * pooling flag before it uses the pool.
	 */
	public CommunicatorManager(boolean shareService, boolean usePool) {
		if (usePool) {
			pool = new CommunicatorPool();
		}
		conn = new ThinCommunicator();
		sm = new ServiceManager(shareService);
		this.shareService = shareService;
	}

	/**
	 * Replaces an already present pool with a fresh one when pooling is enabled; an instance built
	 * without a pool stays without one.
	 */
	public void buildCommunitorPool() {
		if (pool != null && NetSignAgentRes.isUseConnectionPool()) {
			pool = new CommunicatorPool();
		}
	}

	public void addService(NSService s) {
		sm.addService(s);
	}

	public void addService(NetSignService s) {
		sm.addService(s);
	}

	/**
	 * Only NSPSService entries carry an API password; for other services the message is left as it
	 * is.
	 */
	private void setPassword(NSMessage msg, NSService s) {
		if (s instanceof NSPSService) {
			NSPSService pss = (NSPSService) s;
			msg.setApiPasswd(pss.getApiPasswd());
		}
	}

	/**
	 * Broadcasts msg over a fresh connection per service and returns one result per service in
	 * list order, or an empty array when there is no service list. A failing service yields a
	 * result holding an error code and message instead of an exception, and each result gets the
	 * service IP in the finally block.
	 */
	public NSMessageOpt[] sendAll(NSMessage msg) {
		ServiceList sl = sm.getInnerAllService();
		if (sl == null) {
			return new NSMessageOpt[0];
		}
		int size = sl.size();
		NSMessageOpt[] results = new NSMessageOpt[size];
		for (int i = 0; i < size; i++) {
			NSService s = sl.getService(i);
			setPassword(msg, s);
			ThinCommunicator tc = null;
			try {
				// The constructor opens the connection itself, so if it throws, tc is still null
				// and the retry below must construct again instead of reopening.
				tc = new ThinCommunicator(s);
				results[i] = tc.sendMessage(msg);
			} catch (NetSignAgentException e) {
			    if(tc != null){
			    	tc.close();
			    }
				try {
					Thread.sleep(50);
					if(tc == null){
						tc = new ThinCommunicator(s);
					}else{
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
					// A failure that is not a NetSignAgentException is reported as result -9999
					// with the exception text.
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
			}finally{
				results[i].setAddress(s.getIp());
				if(tc != null){
					tc.close();
				}
			}
		}
		return results;
	}

	/**
	 * Connects a new ThinCommunicator to the first reachable service offered by the selector, uses
	 * it for one exchange, and closes it in the finally block.
	 */
	public NSMessageOpt sendMessageUsingShortConnection(NSMessage msg) throws NetSignAgentException {
		checkAllServices();
		NSMessageOpt resp = null;
		ServiceSelector selector = sm.select();

		Poolable lock = null;
		if (sendMsgLock != null) {
			try {
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
			}
		}

		ThinCommunicator tc = null;
		try {
			tc = createNewThinCommunicator(selector);
		} finally {
			// When createNewThinCommunicator throws, the later finally block is never reached, so
			// the permit is freed here; when it succeeds, that later block frees it instead.
			if (tc == null) {
				freeLock(lock);
			}
		}

		try {
			resp = tc.sendMessage(msg);
			return resp;
		} catch (Exception e) {
			// The first retry reopens the same service; if that also fails, a fresh selector is
			// taken and tc is reused to try the other services.
			tc.close();
			try{
				tc.openConnection();
				resp = tc.sendMessage(msg);
			}catch(Exception e2){
				tc.close();
				selector = sm.select();
				return sendMsgFailedHandle(msg, tc, selector, e2);
			}
		} finally {
			// Also runs when sendMsgFailedHandle returns or throws, so the permit and the socket
			// are released on every path.
			freeLock(lock);
			tc.close();
		}
		return resp;
	}

	/**
	 * Targets only the service at serviceIndex in getAllService, with no failover; if the single
	 * reopen-and-resend fails, its NetSignAgentException reaches the caller.
	 */
	public NSMessageOpt sendMessageUsingShortConnection(NSMessage msg, int serviceIndex)
			throws NetSignAgentException {
		checkAllServices();
		NSMessageOpt resp = null;

		Poolable lock = null;
		if (sendMsgLock != null) {
			try {
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
			}
		}

		ThinCommunicator tc = null;
		try {
			tc = new ThinCommunicator(sm.getAllService().getService(serviceIndex));
		} finally {
			if (tc == null) {
				freeLock(lock);
			}
		}

		try {
			resp = tc.sendMessage(msg);
			return resp;
		} catch (Exception e) {
			tc.close();
			tc.openConnection();
			resp = tc.sendMessage(msg);
		} finally {
			freeLock(lock);
			tc.close();
		}
		return resp;
	}

	/**
	 * The extra argument is ignored.
	 */
	public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg, Object o)
			throws NetSignAgentException {
		return sendMessageUsingLongConnection(msg);
	}

	/**
	 * The communicator comes from the pool or from the shared conn field, and it is not closed
	 * after a success, so later calls reuse the open socket.
	 */
	public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg) throws NetSignAgentException {
		checkAllServices();
		NSMessageOpt resp;
		ServiceSelector selector = sm.select();

		Poolable lock = null;
		if (sendMsgLock != null) {
			try {
				lock = sendMsgLock.getObject();
			} catch (Exception e) {
			}
		}

		ThinCommunicator tc = null;
		try {
			tc = getCommunicator(selector);
		} finally {
			if (tc == null) {
				freeLock(lock);
			}
		}

		try {
			resp = tc.sendMessage(msg);
		} catch (Exception e) {
			tc.close();
			try{
				tc.openConnection();
				resp = tc.sendMessage(msg);
			}catch(Exception e2){
				tc.close();
				selector = sm.select();
				return sendMsgFailedHandle(msg, tc, selector, e2);
			}
		} finally {
			// When pooling is active, the communicator goes back to the pool on success and on
			// failure alike; without pooling, conn simply stays in its field.
			if (pool != null && NetSignAgentRes.isUseConnectionPool()) {
				pool.freeCommunitor(tc);
			}
			freeLock(lock);
		}
		return resp;
	}

	/**
	 * Tries each remaining service on the same tc until one answers, and each failure resets tc
	 * and becomes the exception to report. Once the selector runs out, the last failure is
	 * rethrown if it is a NetSignAgentException; otherwise the all-services-unavailable exception
	 * is thrown.
	 */
	private NSMessageOpt sendMsgFailedHandle(NSMessage msg, ThinCommunicator tc, ServiceSelector selector, Exception exception) throws NetSignAgentException {
		NSService s = null;
		while (true) {
			if ((s = selector.nextService()) != null) {
				try {
					tc.setService(s);
					return tc.sendMessage(msg);
				} catch (Exception e) {
					tc.reset();
					exception = e;
					ConsoleLogger.logException(e, e.getMessage());
					if (tc != null) {
						tc.close();
					}
				}
			} else {
				if (exception instanceof NetSignAgentException) {
					throw (NetSignAgentException) exception;
				} else {
					throw new NetSignAgentException(-1006, "all service are inavailable");
				}
			}
		}
	}

	private ThinCommunicator getCommunicator(ServiceSelector selector)
			throws NetSignAgentException {
		if (pool != null && NetSignAgentRes.isUseConnectionPool()) {
			return getPoolCommunicator(selector);
		} else {
			buildThinCommunicator(selector);
			return conn;
		}
	}

	/**
	 * A pooled communicator without a service is connected to the first reachable service. In
	 * connection mode 1 a connected one is kept only when the selector's next service equals its
	 * own or is null; otherwise it is closed and reconnected from the start of the reset selector.
	 * Other modes keep the existing connection. On failure the communicator goes back to the pool
	 * before the exception is rethrown, so the pool does not lose it.
	 */
	private ThinCommunicator getPoolCommunicator(ServiceSelector selector)
			throws NetSignAgentException {
		int connMode = NetSignAgentRes.getConnectionMode();
		ThinCommunicator tc = pool.getCommunitor();
		try {
			if (tc.getService() == null) {
				ThinCommunicator.createThinCommunicator(selector, tc);
			} else if (connMode == 1) {
				NSService nss = selector.nextService();
				if (nss == null || nss.equals(tc.getService())) {
					return tc;
				}
				tc.close();
				selector.reset();
				ThinCommunicator.createThinCommunicator(selector, tc);
			}
		} catch (NetSignAgentException | RuntimeException e) {
			if (tc != null) {
				pool.freeCommunitor(tc);
			}
			throw e;
		}
		return tc;
	}

	private void buildThinCommunicator(ServiceSelector selector)
			throws NetSignAgentException {
		int connMode = NetSignAgentRes.getConnectionMode();
		// The same mode-1 rule applies to conn, but the comparison uses a fresh selector from sm
		// instead of the passed one; the passed selector is used only when conn has no service
		// yet.
		if (conn != null && conn.getService() != null) {
			if (connMode != 1)
				return;
			selector = sm.select();
			NSService nss = selector.nextService();
			if (nss == null || nss.equals(conn.getService()))
				return;
			conn.close();
			selector.reset();
		}
		ThinCommunicator.createThinCommunicator(selector, conn);
	}

	private ThinCommunicator createNewThinCommunicator(ServiceSelector selector) throws NetSignAgentException {
		ThinCommunicator tc = new ThinCommunicator();
		ThinCommunicator.createThinCommunicator(selector, tc);
		return tc;
	}

	/**
	 * A null lock means no permit was taken, because throttling is off or getObject failed, so
	 * there is nothing to return.
	 */
	private static void freeLock(Poolable lock) {
		if (sendMsgLock != null && lock != null) {
			try {
				sendMsgLock.freeObject(lock);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With auto test on, this starts a heartbeat thread once per interval; a negative elapsed time
	 * from a clock step back counts as 0. For example, with an interval of 60000, a check 59000 ms
	 * ago does nothing, while one 61000 ms ago starts a thread and resets lastCheck. Since
	 * lastCheck starts at 0, the first call always fires.
	 */
	private synchronized void checkAllServices() {
		if (NetSignAgentRes.isAutoTest()) {
			long elapsed = System.currentTimeMillis() - lastCheck;
			if (elapsed < 0)
				elapsed = 0;
			if (elapsed >= NetSignAgentRes.getTestInterval()) {
				Thread t = new Thread(new ServiceTester());
				t.start();
				lastCheck = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Clearing conn's service makes the next long-connection send reconnect through
	 * buildThinCommunicator.
	 */
	public void closeCommunicator() {
		if (conn != null) {
			conn.close();
			conn.reset();
		}
	}

	/**
	 * The heartbeat results are discarded; its effect is the status each
	 * ThinCommunicator.sendMessage records on the services.
	 */
	class ServiceTester implements Runnable {
		public void run() {
			NSMessage msg = NetSignAgentUtil.createMessage("HeartbeatProcessor");
			sendAll(msg);
		}
	}

	/**
	 * The copy gets the same shareService flag and the same service objects, but a new conn, and a
	 * pool chosen by the global setting rather than copied.
	 */
	public CommunicatorManager clone() {
		CommunicatorManager cm = new CommunicatorManager(shareService );
		ServiceList sl = sm.getAllService();
		for (int i = 0; i < sl.size(); i++) {
			cm.addService(sl.getService(i));
		}
		return cm;
	}
}
