/*
 * Holds one TCP connection from the agent to a chosen service and carries request/reply exchanges
 * over it. The constructor or setService stores the service, then calls openConnection, retrying
 * once after a 100 ms pause if the first attempt throws. openConnection builds a socket from the
 * service's address and timeout and wraps it in a MultiCommunicator. sendMessage then sends a
 * message and reads one reply under the object's lock, marking the service up or down and mapping
 * socket errors to numeric NetSignAgentException codes. The service's connection count goes up on
 * each open attempt and down on a failed open or on close, so opens and closes need to be paired.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.logger.ConnectionLogger;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.agent.service.ServiceSelector;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * After a failed open, service already points at the new service while conn still refers to any
 * earlier communicator, which the failure handlers in openConnection close.
 */
public class ThinCommunitor implements AgentCommunitor {
	private NSService service;
	private Communicator conn;
	/**
	 * These texts are compared case-insensitively with a SocketException's message in sendMessage
	 * to pick a specific error code; any other message text falls back to a general code for that
	 * phase.
	 */
	public static final String SOCKET_CLOSED = "Socket is closed";
	public static final String CONNECTION_RESET = "Connection reset";
	public static final String SOCKET_WRITE_ERROR = "Connect reset by peer:Socket write error";
	public static final String SOCKET_BROKEN_PIPE = "Broken pipe";
	public static final String TOO_MANY_OPEN_FILE = "Too many open files";

	/**
	 * Connects at once; a first failure is retried once after 100 ms, and a second failure reaches
	 * the caller as the NetSignAgentException from openConnection.
	 */
	public ThinCommunitor(NSService service) throws NetSignAgentException {
		this.service = service;
		ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "." }, service);
		try {
			openConnection();
		} catch (Exception e) {
			try {
				// An interrupted pause is ignored and the retry still runs.
				Thread.sleep(100);
			} catch (Exception e1) {
			}
			openConnection();
		}
	}

	/**
	 * Leaves service and conn null, so setService or createThinCommunitor must succeed before
	 * sendMessage is used.
	 */
	public ThinCommunitor() {
	}

	/**
	 * Tries the selector's services in order and connects tc to the first one whose setService
	 * succeeds. Each failure is printed and logged. When the selector returns null, the last
	 * failure is rethrown, or code -1006 is thrown if no service was offered at all.
	 */
	public static void createThinCommunitor(ServiceSelector serviceSelector, ThinCommunitor tc) throws NetSignAgentException {

		NSService service = null;
		NetSignAgentException exception = null;
		while ((service = serviceSelector.nextService()) != null) {
			try {
				tc.setService(service);
				// Stops at the first working service; later services are not tried.
				return;
			} catch (NetSignAgentException e) {
				e.printStackTrace(System.out);
				ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", e.toString(), "]." }, service);
				exception = e;
			}
		}

		if (exception != null) {
			throw exception;
		} else {
			throw new NetSignAgentException(-1006, "all service are inavailable");
		}
	}

	public NSService getService() {
		return service;
	}

	/**
	 * Runs the same connect-and-retry-once sequence as the constructor. The field is assigned
	 * before opening, so after a failure getService returns the service that failed.
	 */
	public void setService(NSService service) throws NetSignAgentException {
		this.service = service;
		ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "." }, service);
		try {
			openConnection();
		} catch (Exception e) {
			try {
				Thread.sleep(100);
			} catch (Exception e1) {
			}
			openConnection();
		}
	}

	/**
	 * 根据服务密码设置标志位:是否发送服务密码
	 * 
	 * @param service
	 */
	private void setPassword(NSMessage msg, NSService service) {
		// Only an NSPSService supplies an API password; for any other service type the message's
		// password field is left as it was.
		if (service instanceof NSPSService) {
			NSPSService pss = (NSPSService) service;
			msg.setApiPasswd(pss.getApiPasswd());
		}
	}

	/**
	 * Sends one message and reads its reply as a single locked exchange, so concurrent callers on
	 * one instance cannot interleave requests and replies on the shared stream. The last test time
	 * is stamped before sending, and the service is marked up only after a reply is read. Example:
	 * a SocketException with message "Connection reset" gives -10061002 when sending, and the same
	 * message while receiving gives -10062002.
	 */
	public synchronized NSMessageOpt sendMessage(NSMessage msg) throws NetSignAgentException {
		service.setLastTestTime(System.currentTimeMillis());
		setPassword(msg, service);
		NSMessageOpt res = null;
		// Send and receive are caught separately so that the error code shows which phase failed.
		try {
			conn.send(msg);
		} catch (SocketException skEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", skEx.toString(), "]." }, service);
			if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10061001, skEx.getMessage());
			} else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10061002, skEx.getMessage());
			} else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10061003, skEx.getMessage());
			} else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10061004, skEx.getMessage());
			} else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10061005, skEx.getMessage());
			} else {
				// Any socket message text not matched above gets the general send code.
				throw new NetSignAgentException(-1003, skEx.getMessage());
			}
		} catch (SocketTimeoutException stEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", stEx.toString(), "]." }, service);
			throw new NetSignAgentException(-10061006, stEx.getMessage());
		} catch (IOException ioEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]." }, service);
			throw new NetSignAgentException(-1003, ioEx.getMessage());
		} catch (Exception ex) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ex.toString(), "]." }, service);
			throw new NetSignAgentException(-1003, ex.getMessage());
		}

		try {
			// The reply must be an NSMessageOpt; any other object makes the cast throw, and the
			// generic clause below reports that as -1004.
			res = (NSMessageOpt) conn.recv();
		} catch (SocketException skEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", skEx.toString(), "]." }, service);
			if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10062001, skEx.getMessage());
			} else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10062002, skEx.getMessage());
			} else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10062003, skEx.getMessage());
			} else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10062004, skEx.getMessage());
			} else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
				throw new NetSignAgentException(-10062005, skEx.getMessage());
			} else {
				throw new NetSignAgentException(-1004, skEx.getMessage());
			}
		} catch (SocketTimeoutException stEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", stEx.toString(), "]." }, service);
			throw new NetSignAgentException(-10062006, stEx.getMessage());
		} catch (IOException ioEx) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", ioEx.toString(), "]." }, service);
			throw new NetSignAgentException(-1004, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		} catch (Exception ex) {
			service.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", ex.toString(), "]." }, service);
			throw new NetSignAgentException(-1004, ex.getMessage());
		}
		res.getNotice();

		// Reached only when both send and receive succeeded.
		service.setStatus(true);

		return res;
	}

	/**
	 * Counts the attempt first, so every failure path below undoes it with reduceConnCount. The
	 * service timeout serves as both the connect and the read timeout. Nagle is off, linger 0
	 * makes close reset the connection at once, and both buffers are 1 MiB. conn is replaced only
	 * after all of these steps succeed.
	 */
	public void openConnection() throws NetSignAgentException {
		service.addConnCount();
		try {
			InetSocketAddress isa = new InetSocketAddress(service.getIp(), service.getPort());
			Socket socket = new Socket();
			// Closes the half-built socket on any setup error and rethrows, so the outer clauses
			// classify the original exception.
			try {
			socket.setSoTimeout(service.getTimeout());
			/*
			 * 增加不延迟,确保数据包小的时候不会等待大包过滤。
			 */
			socket.setTcpNoDelay(true);
			/*
			 * 增加对服务器时间close_wait的解决办法。 0代表连接断开后不走四次握着协议断开链接，立即delete socket 对象。
			 */
			socket.setSoLinger(true, 0);
			socket.connect(isa, service.getTimeout());
			socket.setSendBufferSize(1024 * 1024);
			socket.setReceiveBufferSize(1024 * 1024);
			conn = new MultiCommunicator(socket);
			} catch (Exception sockEx) {
				try {
					socket.close();
				} catch (Exception closeEx) {
				}
				throw sockEx;
			}
			// The status goes up only once conn holds the new communicator.
			service.setStatus(true);
			ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ", "$SERVICE", " successed." }, service);
		} catch (BindException bindEx) {
			service.reduceConnCount();
			service.setLastTestTime(System.currentTimeMillis());
			service.setStatus(false);
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception culEx) {
			}
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", bindEx.toString(), "]." }, service);
			throw new NetSignAgentException(-10063001, bindEx.getMessage());
		} catch (ConnectException cntEx) {
			service.reduceConnCount();
			service.setLastTestTime(System.currentTimeMillis());
			service.setStatus(false);
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception culEx) {
			}
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", cntEx.toString(), "]." }, service);
			throw new NetSignAgentException(-10063002, cntEx.getMessage());
		} catch (SocketTimeoutException stEx) {
			service.reduceConnCount();
			service.setLastTestTime(System.currentTimeMillis());
			service.setStatus(false);
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception culEx) {
			}
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", stEx.toString(), "]." }, service);
			throw new NetSignAgentException(-10063003, stEx.getMessage());
		} catch (Exception ioEx) {
			service.reduceConnCount();
			service.setLastTestTime(System.currentTimeMillis());
			service.setStatus(false);
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception culEx) {
			}
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]." }, service);
			// Within the generic branch, UnknownHostException gets its own code -1000; every other
			// failure becomes -1001.
			if (ioEx instanceof UnknownHostException) {
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			}
			throw new NetSignAgentException(-1001, ioEx.getMessage());
		}
	}

	/**
	 * Every exception is swallowed, so close never reports failure to its caller. The disconnect
	 * log line is written even when the communicator was already closed.
	 */
	public void close() {
		try {
			if (!conn.isClosed()) {
				//防止多次关闭，而减多
				service.reduceConnCount();
			}
			ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent disconnect from ", "$SERVICE", "." }, service);
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ex) {
		}
	}
}
