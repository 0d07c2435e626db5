/*
 * Holds one socket connection to one signing service and exchanges a message for a reply over it.
 * A communitor built for a service connects at once. One built empty connects later through
 * setService, or through createThinCommunitor, which tries services from a selector until one
 * connects. Sending records the service's last test time and its up or down status, while opening
 * and closing keep the service's connection count in step.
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ThinCommunitor implements AgentCommunitor {
	private NSService s;
	private Communicator conn;

	public ThinCommunitor(NSService s) throws NetSignAgentException {
		this.s = s;
		ConnectionLogger.log(new String[] { "$TNAME",
				": NetSignAgent connecting to ", "$SERVICE", "." }, s);
		openConnection();
	}

	public ThinCommunitor() {
	}

	/**
	 * Stops at the first service that connects. Each failure is logged, and -1006 is thrown when
	 * the selector has no more services.
	 */
	public static void createThinCommunitor(ServiceSelector selector,
			ThinCommunitor tc) throws NetSignAgentException {
		NSService s = null;
		while ((s = selector.nextService()) != null)
			try {
				tc.setService(s);

				return;
			} catch (NetSignAgentException e) {
				ConnectionLogger.logForce(new String[] { "$TNAME",
						": NetSignAgent connect to ", "$SERVICE",
						" failed caused by [", e.toString(), "]." }, s);
			}
		throw new NetSignAgentException(-1006, "all service are inavailable");
	}

	public NSService getService() {
		return this.s;
	}

	/**
	 * Closes any current connection first, so switching services doesn't leave it open and
	 * counted.
	 */
	public void setService(NSService s) throws NetSignAgentException {
		if (this.conn != null)
			close();
		this.s = s;
		ConnectionLogger.log(new String[] { "$TNAME",
				": NetSignAgent connecting to ", "$SERVICE", "." }, s);
		openConnection();
	}

	private void setPassword(NSMessage msg, NSService s) {
		if (!(s instanceof NSPSService))
			return;
		NSPSService pss = (NSPSService) s;
		msg.setApiPasswd(pss.getApiPasswd());
	}

	/**
	 * Synchronized so that two threads sharing one communitor can't interleave one request with
	 * another's reply. A send failure gives -1003 and a read failure -1004, both marking the
	 * service down. An unknown reply class gives -1005 and leaves the status unchanged.
	 */
	public synchronized NSMessageOpt sendMessage(NSMessage msg)
			throws NetSignAgentException {
		this.s.setLastTestTime(System.currentTimeMillis());
		setPassword(msg, this.s);
		NSMessageOpt res = null;
		try {
			this.conn.send(msg);
		} catch (IOException ioEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent connect to ", "$SERVICE",
					" failed caused by [", ioEx.toString(), "]." }, this.s);
			throw new NetSignAgentException(-1003, ioEx.getMessage());
		}
		try {
			res = (NSMessageOpt) this.conn.recv();
		} catch (IOException ioEx) {
			this.s.setStatus(false);
			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent receive message failed from ", "$SERVICE",
					" caused by [", ioEx.toString(), "]." }, this.s);
			throw new NetSignAgentException(-1004, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		}

		this.s.setStatus(true);
		return res;
	}

	/**
	 * The count is raised before connecting and lowered again if any step fails, so it tracks open
	 * connections only.
	 */
	public void openConnection() throws NetSignAgentException {
		this.s.addConnCount();
		Socket socket = null;
		try {
			InetSocketAddress isa = new InetSocketAddress(this.s.getIp(), this.s.getPort());

			socket = new Socket();
			// The service timeout bounds both the connect and each read.
			socket.setSoTimeout(this.s.getTimeout());
			socket.setTcpNoDelay(true);
			// A linger time of zero makes close reset the connection at once instead of waiting
			// for unsent data.
			socket.setSoLinger(true, 0);
			
			socket.connect(isa, this.s.getTimeout());

			this.conn = new MultiCommunicator(socket);

			ConnectionLogger.log(new String[] { "$TNAME",
					": NetSignAgent connecting to ", "$SERVICE",
					" successed." }, this.s);
		} catch (Exception ioEx) {
			this.s.reduceConnCount();
			this.s.setLastTestTime(System.currentTimeMillis());
			this.s.setStatus(false);
			try {
				if (socket != null)
					socket.close();
			} catch (Exception localException1) {
			}
			try {
				this.conn.close();
			} catch (Exception localException1) {
			}

			ConnectionLogger.logForce(new String[] { "$TNAME",
					": NetSignAgent connect to ", "$SERVICE",
					" failed caused by [", ioEx.toString(), "]." }, this.s);

			// An unknown host gives -1000; every other failure, timeouts included, gives -1001.
			if ((ioEx instanceof UnknownHostException)) {
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			}
			throw new NetSignAgentException(-1001, ioEx.getMessage());
		}
	}

	/**
	 * Lowers the count only for an open connection, so repeated closes don't lower it twice. Any
	 * exception, such as one from a communitor that never connected, is swallowed.
	 */
	public void close() {
		try {
			if (!this.conn.isClosed())
				this.s.reduceConnCount();
			ConnectionLogger.log(new String[] { "$TNAME",
					": NetSignAgent disconnect from ", "$SERVICE", "." },
					this.s);
			this.conn.close();
		} catch (Exception localException) {
		}
	}
}
