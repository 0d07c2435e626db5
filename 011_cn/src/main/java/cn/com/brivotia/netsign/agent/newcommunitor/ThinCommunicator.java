/*
 * Holds one socket connection to one NSService and carries request/response exchanges over it
 * through a MultiCommunicator. openConnection builds and connects the socket using the service's
 * timeouts and buffer sizes, sendMessage writes a message and reads an NSMessageOpt reply, and
 * close and reset tear the connection down. The NSService constructor and setService combine
 * choosing a service with opening a connection, retrying once after 100 ms. Failures become
 * NetSignAgentExceptions whose codes tell the stage (connect, send or receive) and, for socket
 * errors, which known message text matched. All of these except a ClassNotFoundException on
 * receive mark the service down, and a completed exchange marks it up. The service's connection
 * count rises on each open and falls on a failed open or a close.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.logger.NsLogger;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.logger.ConnectionLogger;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.agent.service.ServiceSelector;
import cn.com.brivotia.netsign.base.EncCommParam;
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

public class ThinCommunicator extends BasicCommunicator {
	private static NsLogger logger = NsLogger.getLogger(ThinCommunicator.class);

	/**
	 * Target service; it is null before setService and after reset, and sendMessage and
	 * openConnection need it to be non-null.
	 */
	private NSService s;

	/**
	 * Replaced by each successful openConnection and set to null by reset.
	 */
	private Communicator communicator;

	/**
	 * These texts are compared case-insensitively with SocketException.getMessage() in sendMessage
	 * to pick a more specific error code.
	 */
	public static final String SOCKET_CLOSED = "Socket is closed";

	public static final String CONNECTION_RESET = "Connection reset";

	public static final String SOCKET_WRITE_ERROR = "Connect reset by peer:Socket write error";

	public static final String SOCKET_BROKEN_PIPE = "Broken pipe";

	public static final String TOO_MANY_OPEN_FILE = "Too many open files";

	/**
	 * Connects at once with a single retry after 100 ms; if the second attempt also fails, its
	 * exception leaves the constructor and no object is produced.
	 */
	public ThinCommunicator(NSService nsService) throws NetSignAgentException {
		this.s = nsService;
		ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ", "$SERVICE",
				"." }, s);
		try {
			openConnection();
		} catch (NetSignAgentException e) {
			logger.log(String.format("create connection:%d : %s", e.getErrorCode(), e.getMessage()));
			try {
				Thread.sleep(100);
			} catch (Exception ie) {
			}
			openConnection();
		}
	}

	public ThinCommunicator() {
	}

	/**
	 * The first service whose setService succeeds stays in tc. Each failed one resets tc and is
	 * logged, and running out of services throws the unavailable error.
	 */
	public static void createThinCommunicator(ServiceSelector selector, ThinCommunicator tc)
			throws NetSignAgentException {
		NSService s;
		while ((s = selector.nextService()) != null) {
			try {
				tc.setService(s);
				return;
			} catch (NetSignAgentException ex) {
				tc.reset();
				ex.printStackTrace(System.out);
				ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ",
						"$SERVICE", " failed caused by [", ex.toString(), "]." }, s);
			}
		}

		throw new NetSignAgentException(-1006, "all service are unavailable");
	}

	public NSService getService() {
		return this.s;
	}

	/**
	 * The service is assigned before connecting, so on failure tc still points at it and
	 * openConnFailHandle updates that service.
	 */
	public void setService(NSService s) throws NetSignAgentException {
		this.s = s;
		ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ", "$SERVICE",
				"." }, s);
		logger.log("setService before connection");
		try {
			openConnection();
		} catch (NetSignAgentException e) {
			logger.log(String.format("setService:%d : %s", e.getErrorCode(), e.getMessage()));
			try {
				Thread.sleep(100);
			} catch (Exception ie) {
			}
			openConnection();
		}
		logger.log("setService after connection");
	}

	private void setPassword(NSMessage msg, NSService s) {
		if (s instanceof NSPSService) {
			NSPSService pss = (NSPSService) s;
			msg.setApiPasswd(pss.getApiPasswd());
		}
	}

	private void printException(Exception e) {
		System.out.println(Thread.currentThread().getName() + " error");
		e.printStackTrace();
	}

	/**
	 * Synchronized so that threads sharing one instance cannot interleave one caller's send with
	 * another caller's receive. The service's last test time is stamped before anything is
	 * written.
	 */
	public synchronized NSMessageOpt sendMessage(NSMessage msg) throws NetSignAgentException {
		this.s.setLastTestTime(System.currentTimeMillis());
		setPassword(msg, s);
		NSMessageOpt res = null;
		try {
			logger.log("before send:" + msg.getProcessor());
			communicator.send(msg);
		} catch (SocketException skEx) {
			printException(skEx);
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ",
					"$SERVICE", " failed caused by [", skEx.toString(), "]." }, s);

			// For example, a SocketException with the message "connection reset" matches
			// CONNECTION_RESET regardless of case and becomes -10061002, while text that matches
			// none of the constants becomes -1003.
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
				throw new NetSignAgentException(-1003, skEx.getMessage());
			}
		} catch (SocketTimeoutException stEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ",
					"$SERVICE", " failed caused by [", stEx.toString(), "]." }, s);
			throw new NetSignAgentException(-10061006, stEx.getMessage());
		} catch (IOException ioEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ",
					"$SERVICE", " failed caused by [", ioEx.toString(), "]." }, s);
			throw new NetSignAgentException(-1003, ioEx.getMessage());
		} catch (Exception ex) {
			printException(ex);
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME", ": NetSignAgent connect to ",
					"$SERVICE", " failed caused by [", ex.toString(), "]." }, s);
			throw new NetSignAgentException(-1003, ex.getMessage());
		}finally{
			logger.log("after send:" + msg.getProcessor());
		}
		// The receive phase uses the same mapping as the send phase, but with its own set of
		// codes.
		try {
			logger.log("before receive:" + msg.getProcessor());
			// A reply that is not an NSMessageOpt throws ClassCastException, which the generic
			// clause reports as -1004.
			res = (NSMessageOpt) communicator.recv();
		} catch (SocketException skEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent receive message failed from ", "$SERVICE", " caused by [",
					skEx.toString(), "]." }, s);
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
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent receive message failed from ", "$SERVICE", " caused by [",
					stEx.toString(), "]." }, s);
			throw new NetSignAgentException(-10062006, stEx.getMessage());
		} catch (IOException ioEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent receive message failed from ", "$SERVICE", " caused by [",
					ioEx.toString(), "]." }, s);
			throw new NetSignAgentException(-1004, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		} catch (Exception ex) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent receive message failed from ", "$SERVICE", " caused by [",
					ex.toString(), "]." }, s);
			throw new NetSignAgentException(-1004, ex.getMessage());
		}finally{
			logger.log("after receive:" + msg.getProcessor());
		}
		// Reached only when both the send and the receive completed.
		this.s.setStatus(true);

		return res;
	}

	public void openConnection() throws NetSignAgentException {
		// The count is raised before connecting; openConnFailHandle lowers it again on every
		// failure path below, so a failed open leaves it unchanged.
		this.s.addConnCount();
		Socket socket = null;
		try {
			InetSocketAddress isa = new InetSocketAddress(this.s.getIp(), this.s.getPort());

			socket = createSocket(s);

			socket.setSoTimeout(this.s.getSoTimeout());
			socket.setTcpNoDelay(true);

			// Linger with a timeout of 0 makes close drop the connection at once with a reset
			// instead of draining unsent data.
			socket.setSoLinger(true, 0);

			// getTimeout bounds only the connect, while the SoTimeout set above bounds each later
			// read.
			socket.connect(isa, this.s.getTimeout());

			socket.setSendBufferSize(this.s.getSendBufSize());
			socket.setReceiveBufferSize(this.s.getReceiveBufSize());

			MultiCommunicator multiComm = new MultiCommunicator(socket);
			this.communicator = multiComm;
			EncCommParam encCommParam = this.s.getEncCommParam();
			if (encCommParam != null)
				multiComm.setEncCommParam(encCommParam);
			this.s.setStatus(true);

			ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent connecting to ",
					"$SERVICE", " success." }, s);
		} catch (BindException bindEx) {
			closeSocketQuietly(socket);
			openConnFailHandle(bindEx);
			throw new NetSignAgentException(-10063001, bindEx.getMessage());
		} catch (ConnectException cntEx) {
			closeSocketQuietly(socket);
			openConnFailHandle(cntEx);
			throw new NetSignAgentException(-10063002, cntEx.getMessage());
		} catch (SocketTimeoutException stEx) {
			closeSocketQuietly(socket);
			openConnFailHandle(stEx);
			throw new NetSignAgentException(-10063003, stEx.getMessage());
		} catch (Exception ioEx) {
			closeSocketQuietly(socket);
			openConnFailHandle(ioEx);
			if (ioEx instanceof UnknownHostException) {
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			} else {
				throw new NetSignAgentException(-1001, ioEx.getMessage());
			}
		}
	}

	private void closeSocketQuietly(Socket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Also closes whatever communicator the field still holds, which is the earlier connection
	 * when the new one failed before being installed; any error from that close is ignored.
	 */
	private void openConnFailHandle(Exception ex) {
		this.s.reduceConnCount();
		this.s.setLastTestTime(System.currentTimeMillis());
		this.s.setStatus(false);
		try {
			communicator.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * The connection count is lowered only when communicator.isClosed() is false, and any
	 * exception in this method is swallowed.
	 */
	public void close() {
		try {
			if (!communicator.isClosed()) {
				this.s.reduceConnCount();
			}
			ConnectionLogger.log(new String[] { "$TNAME", ": NetSignAgent disconnect from ",
					"$SERVICE", "." }, s);
			if (communicator != null)
				communicator.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Afterwards getService() returns null, which the manager takes as a signal to connect again
	 * from a selector.
	 */
	public void reset() {
		close();
		this.s = null;
		this.communicator = null;
	}

	/**
	 * Reconnects to the same service and ignores failure; a failed reopen leaves the service
	 * marked down by openConnFailHandle.
	 */
	public void reOpen() {
		close();
		try {
			openConnection();
		} catch (NetSignAgentException ignore) {
		}
	}
}
