/*
 * Opens a fresh TCP connection for each request to one fixed server address. Before connecting
 * with the connect timeout it applies the read timeout, no-delay and zero linger. close and
 * forceClose both just close the socket, so no socket is ever reused.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class ShortConnectionSocketHandler implements SocketHandler {
	private SocketAddress sa;
	int connTimeout, soTimeout;

	public ShortConnectionSocketHandler(SocketAddress sa, int connTimeout, int soTimeout) {
		this.sa = sa;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}

	/**
	 * Each request gets its own socket; newSocket is the one that connects.
	 */
	public Socket getSocket() throws IOException {
		return newSocket();
	}

	public Socket newSocket() throws IOException {
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(soTimeout);
			socket.setTcpNoDelay(true);
			// Linger on with zero seconds makes close abort the connection with a reset instead of
			// a graceful shutdown.
			socket.setSoLinger(true, 0);

			socket.connect(sa, connTimeout);
			return socket;
		} catch (Exception ioEx) {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore
			}
			ConsoleLogger.logException(ioEx);

			ConsoleLogger.logException(ioEx, "Connect to " + sa + " failed");
			throw new IOException(ioEx.toString());
		}
	}

	public void close(Socket s) {
		forceClose(s);
	}

	public void forceClose(Socket s) {
		try {
            s.close();
        } catch (Exception e) {
            //ignore
        }

	}

}
