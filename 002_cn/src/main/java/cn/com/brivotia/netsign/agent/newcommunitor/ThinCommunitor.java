/*
 * Keeps one TCP connection to one NSService and exchanges NSMessage objects over it. The
 * constructor or setService binds a service and calls openConnection, which tries a second time
 * after a 100 ms pause if the first attempt fails. createThinCommunitor walks a ServiceSelector
 * until one service connects. sendMessage then does one send and one receive, adding the API
 * password when the service carries one. The service's status, last test time and connection count
 * are updated along the way, and those are the fields NSService.compareTo and ServiceList.filter
 * use to rank and filter services.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.logger.ConnectionLogger;
import cn.com.brivotia.netsign.agent.resource.AgentErrorRes;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.agent.service.ServiceSelector;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 网络数据交互实现类.
 */
public class ThinCommunitor implements AgentCommunitor {

	/**
	 * Bound service; must be set before openConnection or sendMessage runs, since both read it
	 * without a null check.
	 */
	private NSService s;
	/**
	 * Replaced by each successful openConnection; sendMessage and close act on whichever socket
	 * was opened last.
	 */
	private Communicator conn;
	
	public ThinCommunitor(NSService s) throws NetSignAgentException {
		this.s = s;
		// A second failure inside the catch is not caught, so its NetSignAgentException reaches
		// the caller.
		ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, s);
		try {
			openConnection();
		} catch (Exception e) {
			try {
				Thread.sleep(100);
			} catch (Exception e1) { }
			openConnection();
		}
	}
	
	public ThinCommunitor() {
	}
	
	/**
	 * Each service gets up to two connect attempts through setService. For example, if A fails
	 * both and B connects, tc ends bound to B; when nextService returns null,
	 * ALL_SERVICE_INAVAILABLE is thrown.
	 */
	public static void createThinCommunitor(ServiceSelector selector, ThinCommunitor tc) throws NetSignAgentException {
		NSService s = null;
		
		while ((s = selector.nextService()) != null) {
			try {
				tc.setService(s);
				return ;
			} catch (NetSignAgentException e) {
				e.printStackTrace(System.out);
				ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", e.toString(), "]."}, s);
			}
		}
		
		throw new NetSignAgentException(AgentErrorRes.ALL_SERVICE_INAVAILABLE, "all service are inavailable"); 
	}
	
	public NSService getService() {
		return s;
	}

	public void setService(NSService s) throws NetSignAgentException {
		// Assigned before connecting so openConnection and the log lines use the new service.
		this.s = s;
		ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, s);
		try {
			openConnection();
		} catch (Exception e) {
			try {
				Thread.sleep(100);
			} catch (Exception e1) { }
			openConnection();
		}
	}

	/**
	 * Only an NSPSService supplies an API password; for any other service msg is left unchanged.
	 */
	private void setPassword(NSMessage msg, NSService s) {
		if (s instanceof NSPSService) {
			NSPSService pss = (NSPSService)s;
			msg.setApiPasswd(pss.getApiPasswd());
		}
	}
	
	/**
	 * Synchronized so another thread cannot slip a send between this send and its matching recv on
	 * the shared connection.
	 */
	public synchronized NSMessageOpt sendMessage(NSMessage msg) throws NetSignAgentException {
		// Stamped before sending, so a failed exchange still counts as a recent test when services
		// are ranked.
		s.setLastTestTime(System.currentTimeMillis()); 
		
		this.setPassword(msg, s);
		
		NSMessageOpt res = null;
		try {
			conn.send(msg);
		} catch (IOException ioEx) {
			// Marking the service down lets filter and compareTo rank it behind live services
			// until the test interval passes.
			s.setStatus(false);
			ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]."}, s);
			throw new NetSignAgentException(AgentErrorRes.SEND_MSG_ERROR, ioEx.getMessage());
		}
		
		try {
			res = (NSMessageOpt) conn.recv();
		} catch (IOException ioEx) {
			s.setStatus(false);
			ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", ioEx.toString(), "]."}, s);
			throw new NetSignAgentException(AgentErrorRes.RECV_MSG_ERROR, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			// A bad reply class leaves the status untouched, because the connection itself worked.
			throw new NetSignAgentException(AgentErrorRes.INVALID_MSG_CLASS, clsEx.getMessage());
		}

		res.getNotice();
		
		s.setStatus(true);
		
		return res;
	}

	public void openConnection() throws NetSignAgentException {
		// Counted before connecting and undone in the catch, so a failed attempt leaves the count
		// unchanged: 2 becomes 3, then returns to 2.
		s.addConnCount();
		try {
			InetSocketAddress isa  = new InetSocketAddress(s.getIp(), s.getPort());
			Socket socket = new Socket();
			// The same millisecond value bounds both the connect and every blocking read.
			socket.setSoTimeout(s.getTimeout());
			socket.setTcpNoDelay(true);
			// Linger on with a zero timeout makes close reset the connection and drop any unsent
			// data.
			socket.setSoLinger(true, 0);
			socket.connect(isa, s.getTimeout());
			
			conn = new MultiCommunicator(socket);
			ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", " successed."}, s);
		} catch (Exception ioEx) {
			s.reduceConnCount();
			// The fresh timestamp keeps this service in the recently tested group for one test
			// interval.
			s.setLastTestTime(System.currentTimeMillis());
			s.setStatus(false);
			try { conn.close(); } catch (Exception e) { }
			ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]."}, s);
			// Only an unknown host maps to INVALID_SERVER_IP; every other failure maps to
			// NEW_CONNECTION_ERROR.
			if (ioEx instanceof UnknownHostException)
				throw new NetSignAgentException(AgentErrorRes.INVALID_SERVER_IP, ioEx.getMessage());
			else
				throw new NetSignAgentException(AgentErrorRes.NEW_CONNECTION_ERROR, ioEx.getMessage());
		}
	}
	
	public void close() {
		try {
			// The count drops only while the connection is still open, so a second close does not
			// decrement it again; any exception is swallowed.
			if (!conn.isClosed())
				s.reduceConnCount();
			ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent disconnect from ", "$SERVICE", "."}, s);
			if (conn != null)
				conn.close();
		} catch (Exception e) { }
	}
}
