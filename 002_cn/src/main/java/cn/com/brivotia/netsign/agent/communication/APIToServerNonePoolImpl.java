/*
 * Sends each request over its own short-lived socket. A connection is opened, one message is sent
 * and one received, the socket is closed in a finally block, and only then is the reply checked
 * for a negative result code. Connection, send and receive failures become NetSignAgentException
 * with fixed codes: -1000 for an unknown host, -1001 for other connect errors, -1003 for send,
 * -1004 for receive I/O and -1005 for an unknown reply class. Host, port and timeout come from the
 * static settings in APIToServer unless a call passes its own.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class APIToServerNonePoolImpl extends APIToServer {

	private Communicator getConnection() throws NetSignAgentException {
		try {
			// The Socket constructor connects at once without the configured connect timeout, so
			// only the read timeout applies, and it is set after the connection exists.
			Socket socket = new Socket(APIToServer.getHost(), APIToServer.getPort());
			socket.setSoTimeout(APIToServer.getTimeout());
			socket.setTcpNoDelay(true);
			return new MultiCommunicator(socket);
		} catch (IOException ioEx) {
			// An unresolvable host is reported as -1000; a refused or unreachable connection and
			// any other I/O error fall to -1001.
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
	 * Same as the no-argument form but with a caller-supplied endpoint and a read timeout in
	 * milliseconds.
	 */
	private Communicator getConnection(String host, int port, int timeout) throws NetSignAgentException {
		try {
			Socket socket = new Socket(host, port);
			socket.setSoTimeout(timeout);
			socket.setTcpNoDelay(true);
			return new MultiCommunicator(socket);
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
	 * The caller supplies the endpoint, and the read timeout is fixed at 30000 ms, that is 30
	 * seconds.
	 */
	private Communicator getConnection(String host, int port) throws NetSignAgentException {
		try {
			Socket socket = new Socket(host, port);
			socket.setSoTimeout(30000);
			socket.setTcpNoDelay(true);
			return new MultiCommunicator(socket);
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

	public AbstractMessage sendAndRecv(AbstractMessage req, ConnectionPool.PoolCommunicator comm)
			throws NetSignAgentException, ServerProcessException {
		// This implementation has no pool, so the pooled overload always fails with a
		// NetSignAgentException that carries only the message text.
		throw new NetSignAgentException(new NoSuchMethodException("Only available for APIToServerPooledImpl")
				.getMessage());
	}

	/**
	 * Per-call endpoint variant of sendAndRecv(req); for example, a timeout of 5000 makes recv
	 * give up with -1004 after 5 seconds without data.
	 */
	public AbstractMessage sendAndRecv(AbstractMessage req, String host, int port, int timeout) throws NetSignAgentException,
			ServerProcessException {
		Communicator comm = null;
		AbstractMessage res = null;
		try {
			comm = getConnection(host, port, timeout);
			NetSignAgentUtil.debug(new Date() + " Before Send message, the message content is ", req);
			try {
				comm.send(req);
			} catch (IOException ioEx) {
				NetSignAgentUtil.debug(new Date() + " Send message failed, the error code is "
						+ (-1003) + ", the error is " + ioEx.getMessage(), null);
				throw new NetSignAgentException(-1003, ioEx.getMessage());
			}
			try {
				res = comm.recv();
			} catch (IOException ioEx) {
				NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
						+ (-1004) + ", the error is " + ioEx.getMessage(), null);
				throw new NetSignAgentException(-1004, ioEx.getMessage());
			} catch (ClassNotFoundException clsEx) {
				NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
						+ (-1005) + ", the error is " + clsEx.getMessage(), null);
				throw new NetSignAgentException(-1005, clsEx.getMessage());
			}
		} finally {
			// Runs on success and on every failure; comm is still null if getConnection threw, and
			// close accepts that.
			close(comm);
		}
		NetSignAgentUtil.debug(new Date() + " After recieve message, the message content is ", res);
		// checkResult runs after the socket is closed, so a server-side error never leaves the
		// connection open.
		checkResult(res);
		return res;
	}
	
	public AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException, ServerProcessException {
		Communicator comm = null;
		AbstractMessage res = null;
		try {
			// Nothing is retried here: a failure at any step ends the call with that step's code.
			comm = getConnection();
			NetSignAgentUtil.debug(new Date() + " Before Send message, the message content is ", req);
			try {
				comm.send(req);
			} catch (IOException ioEx) {
				NetSignAgentUtil.debug(new Date() + " Send message failed, the error code is "
						+ (-1003) + ", the error is " + ioEx.getMessage(), null);
				throw new NetSignAgentException(-1003, ioEx.getMessage());
			}
			try {
				res = comm.recv();
			} catch (IOException ioEx) {
				NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
						+ (-1004) + ", the error is " + ioEx.getMessage(), null);
				throw new NetSignAgentException(-1004, ioEx.getMessage());
			} catch (ClassNotFoundException clsEx) {
				NetSignAgentUtil.debug(new Date() + " Recieve message failed, the error code is "
						+ (-1005) + ", the error is " + clsEx.getMessage(), null);
				throw new NetSignAgentException(-1005, clsEx.getMessage());
			}
		} finally {
			close(comm);
		}
		NetSignAgentUtil.debug(new Date() + " After recieve message, the message content is ", res);
		checkResult(res);
		return res;
	}
}
