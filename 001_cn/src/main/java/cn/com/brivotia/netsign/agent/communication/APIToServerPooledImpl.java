/*
 * Sends requests over connections borrowed from the shared ConnectionPool. sendAndRecv takes a
 * pooled connection; if sending or receiving on it fails with an IOException, it treats the socket
 * as stale, drops it with realyClose, and repeats the request once on a freshly opened connection
 * from sendNew. The connection left in comm is handed back to the pool in the finally block, and
 * the reply then goes through checkResult. Errors map to NetSignAgentException codes: -1000
 * unknown host, -1002 borrowing failed or was interrupted, -1001 opening a new socket failed,
 * -1003 send, -1004 receive, -1005 ClassNotFoundException.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerPooledImpl extends APIToServer {

	/**
	 * May block inside the pool until a slot is free. An interrupt during that wait surfaces as
	 * -1002, like any other I/O failure that is not an unknown host.
	 */
	private ConnectionPool.PoolCommunicator getConnection() throws NetSignAgentException {
		try {
			return ConnectionPool.getInstance().getConnection();
		} catch (IOException ioEx) {
			if (ioEx instanceof UnknownHostException) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Get connection failed, ").append("the error code is ")
									.append(-1000).append(", the error is ").append(
											ioEx.getMessage()).toString());
				}
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			}
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Get connection failed, ").append("the error code is ").append(
								-1002).append(", the error is ").append(ioEx.getMessage())
								.toString());
			}
			throw new NetSignAgentException(-1002, ioEx.getMessage());
		}
		catch (InterruptedException interEx) {
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Get connection failed, ").append("the error code is ").append(
								-1002).append(", the error is ").append(interEx.getMessage())
								.toString());
			}
			throw new NetSignAgentException(-1002, interEx.getMessage());
		}
	}
	
	/**
	 * Opens a socket directly through the pool without waiting for a free slot; it is called only
	 * from sendNew on the retry path.
	 */
	private ConnectionPool.PoolCommunicator newConnection() throws NetSignAgentException {
		try {
			return ConnectionPool.getInstance().newConnection();
		} catch (IOException ioEx) {
			if (ioEx instanceof UnknownHostException) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" New connection failed, ").append("the error code is ")
									.append(-1000).append(", the error is ").append(
											ioEx.getMessage()).toString());
				}
				throw new NetSignAgentException(-1000, ioEx.getMessage());
			}
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" New connection failed, ").append("the error code is ").append(
								-1001).append(", the error is ").append(ioEx.getMessage())
								.toString());
			}
			throw new NetSignAgentException(-1001, ioEx.getMessage());
		}
	}
	
	/**
	 * Retry step: on a send failure the fresh connection is dropped with realyClose before
	 * throwing -1003, so a failed retry is not returned to the pool. On success the caller owns
	 * comm and must receive on it.
	 */
	private ConnectionPool.PoolCommunicator sendNew(AbstractMessage req) throws NetSignAgentException {
		ConnectionPool.PoolCommunicator comm = newConnection();
		try {
			comm.send(req);
		} catch (IOException ioEx) {
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Send message failed, ").append("the error code is ").append(
								-1003).append(", the error is ").append(ioEx.getMessage())
								.toString());
			}
			comm.realyClose();
			throw new NetSignAgentException(-1003, ioEx.getMessage());
		}
		return comm;
	}
	
	/**
	 * Unlike the first attempt in sendAndRecv, a receive failure here is final: it throws -1004 or
	 * -1005 with no further retry.
	 */
	private AbstractMessage recv(ConnectionPool.PoolCommunicator comm) throws NetSignAgentException {
		try {
			return comm.recv();
		} catch (IOException ioEx) {
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Recieve message failed, ").append("the error code is ").append(
								-1004).append(", the error is ").append(ioEx.getMessage())
								.toString());
			}
			throw new NetSignAgentException(-1004, ioEx.getMessage());
		} catch (ClassNotFoundException clsEx) {
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Recieve message failed, ").append("the error code is ").append(
								-1005).append(", the error is ").append(clsEx.getMessage())
								.toString());
			}
			throw new NetSignAgentException(-1005, clsEx.getMessage());
		}
	}

	public AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException,
			ServerProcessException {
		ConnectionPool.PoolCommunicator comm = null;
		AbstractMessage res = null;
		try {
			comm = getConnection();
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Before Send message, ").append("the message content is ").append(
								req.getString()).toString());
			}
			try {
				// A pooled socket may have been closed while idle, so a send IOException is not
				// reported. Instead the connection is discarded and the request goes out again on
				// a new one, at most once.
				comm.send(req);
			}
			catch (IOException ioEx) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Send message failed, ")
									.append("it may be the reason of the socket ").append(
											"closed, we'll try it again.")
									.toString());
				}
				comm.realyClose();
				comm = sendNew(req);
			}

			try {
				// If the first send succeeded but the reply cannot be read, the request is sent a
				// second time on a new connection, so the server may receive and process it twice.
				res = comm.recv();
			}
			catch (IOException ioEx) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Recieve message failed, ")
									.append("it may be the reason of the socket ").append(
											"closed, we'll try it again.")
									.toString());
				}
				comm.realyClose();
				comm = sendNew(req);
				res = recv(comm);
			}
			catch (ClassNotFoundException clsEx) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Recieve message failed, ").append("the error code is ").
									append(-1005).append(", the error is ").
									append(clsEx.getMessage()).toString());
				}
				throw new NetSignAgentException(-1005, clsEx.getMessage());
			}
		}
		finally {
			// close hands whatever connection comm points to back to the free list, whether that
			// is the original one or the retry connection.
			close(comm);
		}
		if (NetSignAgent.getDebugWriter() != null) {
			NetSignAgent.getDebugWriter().println(
					new StringBuffer().append(new Date()).append(" After recieve message, ").append(
							"the message content is ").append(res.getString()).toString());
		}
		checkResult(res);
		return res;
	}
}
