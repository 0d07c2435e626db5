/*
 * Sends requests over connections borrowed from the ConnectionPool singleton, with one recovery
 * step when a pooled connection turns out to be dead. sendAndRecv(req) borrows a connection,
 * delegates to the two-argument form and always calls close on it afterwards. On a send or receive
 * I/O failure the two-argument form discards that connection with realyClose and sends the whole
 * request again on a brand-new one from newConnection. Failures map to codes: -1000 unknown host,
 * -1001 new connection, -1002 borrowing, -1003 send, -1004 receive, -1005 unknown reply class.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerPooledImpl extends APIToServer {

	private ConnectionPool.PoolCommunicator getConnection() throws NetSignAgentException {
		try {
			// An IOException or InterruptedException from the pool becomes -1002 unless the host
			// is unknown (-1000); the IOException is also logged to the console.
			return ConnectionPool.getInstance().getConnection();
		} catch (IOException ioEx) {
			ConsoleLogger.logException(ioEx);
			if (ioEx instanceof UnknownHostException) {

				NetSignAgentUtil.debug(new Date() + " Get connection failed, the error code is "
						+ (-1000) + ", the error is "
						+ ioEx.getMessage(), null);
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			} else {
				NetSignAgentUtil.debug(new Date() + " Get connection failed, the error code is "
						+ (-1002) + ", the error is " + ioEx.getMessage(),
						null);
				throw new NetSignAgentException(-1002, ioEx.getMessage());
			}
		} catch (InterruptedException interEx) {
			NetSignAgentUtil.debug(new Date() + " Get connection failed, the error code is "
					+ (-1002) + ", the error is " + interEx.getMessage(),
					null);
			throw new NetSignAgentException(-1002, interEx.getMessage());
		}
	}

	private ConnectionPool.PoolCommunicator newConnection() throws NetSignAgentException {
		try {
			return ConnectionPool.getInstance().newConnection();
		} catch (IOException ioEx) {
			if (ioEx instanceof UnknownHostException) {
				NetSignAgentUtil.debug(new Date() + " New connection failed, the error code is "
						+ (-1000) + ", the error is "
						+ ioEx.getMessage(), null);
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			} else {
				NetSignAgentUtil.debug(new Date() + " New connection failed, the error code is "
						+ (-1001) + ", the error is " + ioEx.getMessage(),
						null);
				throw new NetSignAgentException(-1001, ioEx.getMessage());
			}
		}
	}

	/**
	 * Opens a fresh connection and sends on it. If that send fails, the new connection is closed
	 * with realyClose before -1003 is thrown, so a caller only ever gets back a connection whose
	 * send worked.
	 */
	private ConnectionPool.PoolCommunicator sendNew(AbstractMessage req) throws NetSignAgentException {
		ConnectionPool.PoolCommunicator comm = newConnection();
		try {
			comm.send(req);
		} catch (IOException ioEx) {
			comm.realyClose();
			NetSignAgentUtil.debug(new Date() + " Send message failed, the error code is "
					+ (-1003) + ", the error is " + ioEx.getMessage(), null);
			throw new NetSignAgentException(-1003, ioEx.getMessage());
		}
		return comm;
	}

	/**
	 * Receives with no retry and is used after a resend; an I/O error gives -1004 and an unknown
	 * reply class gives -1005.
	 */
	private AbstractMessage recv(ConnectionPool.PoolCommunicator comm) throws NetSignAgentException {
		try {
			return comm.recv();
		} catch (IOException ioEx) {
			ConsoleLogger.logException(ioEx);
			NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
					+ (-1004) + ", the error is " + ioEx.getMessage(), null);
			throw new NetSignAgentException(-1004, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
					+ (-1005) + ", the error is " + clsEx.getMessage(), null);
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		}
	}

	public AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException, ServerProcessException {
		ConnectionPool.PoolCommunicator comm = null;
		AbstractMessage res = null;

		try {
			comm = getConnection();
			// Guards against the pool handing back null, which is reported as -1002.
			if (comm == null) {
				throw new NetSignAgentException(-1002,
						"Connection is null whitch created from the pool");
			}

			AbstractMessage msg = sendAndRecv(req, comm);
			return msg;

		} finally {
			try {
				if (comm != null)
					comm.close();
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
		}
	}

	public AbstractMessage sendAndRecv(AbstractMessage req, ConnectionPool.PoolCommunicator comm)
			throws NetSignAgentException, ServerProcessException {
		AbstractMessage res = null;
		// orig remembers the caller's connection so the finally below closes only replacements and
		// leaves orig to the caller.
		ConnectionPool.PoolCommunicator orig = comm;
		NetSignAgentUtil.debug("Before Send message, the message content is ", req);
		try {
			comm.send(req);
		} catch (IOException ioEx1) {
			NetSignAgentUtil.debug(new Date() + " Send message failed, it may be cause the socket closed, we'll try it again.", null);
			// Example: the server has closed the pooled socket, so send throws. orig is discarded
			// and the request goes out on a new connection A, and the receive below then reads
			// from A.
			comm.realyClose();
			comm = sendNew(req);
		}
		try {
			res = comm.recv();
		} catch (IOException ioEx3) {
			NetSignAgentUtil.debug(new Date() + " Recieve message failed, it may be cause the socket closed, we'll try it again.", null);
			comm.realyClose();
			// The replacement comes from newConnection; the finally in the caller closes the
			// original, and the finally below closes this one.
			comm = sendNew(req);
			res = recv(comm);
		} catch (ClassNotFoundException clsEx) {
			NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
					+ (-1005) + ", the error is " + clsEx.getMessage(), null);
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		} finally {
			if (comm != orig) {
				try {
					comm.close();
				} catch (Exception e) {
					ConsoleLogger.logException(e);
				}
			}
		}
		NetSignAgentUtil.debug("After recieve message, the message content is ", res);
		
		// The reply is checked only after any replacement connection has been closed.
		checkResult(res);

		return res;
	}
}
