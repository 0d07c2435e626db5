/*
 * Sends each request over a brand-new socket and closes it afterwards, for use when pooling is
 * off. sendAndRecv opens the socket through getConnection, sends, receives, and closes in a
 * finally block; only then does it log and check the reply with the shared checkResult. Each
 * failing step maps to its own NetSignAgentException code: -1000 unknown host, -1001 other connect
 * failure, -1003 send, -1004 receive I/O, -1005 ClassNotFoundException on receive.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerNonePoolImpl extends APIToServer {

	private Communicator getConnection() throws NetSignAgentException {
		try {
			// Host, port and timeout come from the static settings, so initConnections must have
			// run. The timeout goes to setSoTimeout, where 0 means reads wait with no limit, and
			// TCP_NODELAY sends small messages without Nagle delay.
			Socket socket = new Socket(APIToServer.getHost(), APIToServer.getPort());
			socket.setSoTimeout(APIToServer.getTimeout());
			socket.setTcpNoDelay(true);
			return new MultiCommunicator(socket);
		}
		catch (IOException ioEx) {
			// UnknownHostException is a subclass of IOException, so it is tested first to give
			// name-resolution failures code -1000 rather than the general -1001.
			if (ioEx instanceof UnknownHostException) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" New connection failed, ").append("the error code is ").append(
									-1000).append(", the error is ").append(ioEx.getMessage())
									.toString());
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

	public AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException,
			ServerProcessException {
		Communicator comm = null;
		AbstractMessage res = null;
		try {
			comm = getConnection();
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Before Send message, ").append("the message content is ").append(
								req.getString()).toString());
			}
			// Send and receive are wrapped separately so the error code tells which step failed.
			try {
				comm.send(req);
			}
			catch (IOException ioEx) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Send message failed, ").append("the error code is ").append(
									-1003).append(", the error is ").append(ioEx.getMessage())
									.toString());
				}
				throw new NetSignAgentException(-1003, ioEx.getMessage());
			}
			try {
				res = comm.recv();
			}
			catch (IOException ioEx) {
				if (NetSignAgent.getDebugWriter() != null) {
					NetSignAgent.getDebugWriter().println(
							new StringBuffer().append(new Date()).append(
									" Recieve message failed, ").append("the error code is ").append(
									-1004).append(", the error is ").append(ioEx.getMessage())
									.toString());
				}
				throw new NetSignAgentException(-1004, ioEx.getMessage());
			}
			catch (ClassNotFoundException clsEx) {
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
		finally {
			// The socket is closed whether the exchange succeeded or threw, before the reply is
			// examined.
			close(comm);
		}
		// Reaching here means recv returned, so res is the reply. A server-side error is only
		// raised afterwards by checkResult, with the socket already closed.
		if (NetSignAgent.getDebugWriter() != null) {
			NetSignAgent.getDebugWriter().println(
					new StringBuffer().append(new Date()).append(
							" After recieve message, ").append("the message content is ").append(
							res.getString()).toString());
		}
		checkResult(res);
		return res;
	}
}
