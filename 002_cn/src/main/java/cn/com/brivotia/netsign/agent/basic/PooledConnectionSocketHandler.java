package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

/**
 * Pool that caps sockets lent out at maxConnections; returned sockets are kept in a FIFO list and
 * reused before new ones are opened.
 */
public class PooledConnectionSocketHandler extends ShortConnectionSocketHandler {
	private int maxConnections;
	private int usedConnection = 0;
	private Object lock = new Object();

	private LinkedList sockets;

	/**
	 * 
	 * @param sa
	 *            the server address
	 * @param maxConnections
	 *            the maximum of total connections
	 * @param connTimeout
	 *            the time out of create connection between api and server
	 * @param soTimeout
	 *            the time out of transfer data between api and server
	 */
	public PooledConnectionSocketHandler(SocketAddress sa, int maxConnections, int connTimeout, int soTimeout) {
		super(sa, connTimeout, soTimeout);
		this.maxConnections = maxConnections;
		sockets = new LinkedList();
	}

	public Socket getSocket() throws IOException {
		synchronized (lock) {
			// Blocks until a socket is returned or force-closed; with maxConnections of 0 or less
			// every caller waits here.
			while (usedConnection >= maxConnections) {
				try {
					lock.wait();
				} catch (Exception e) {
					ConsoleLogger.logException(e);
					// An interrupt while waiting surfaces as IOException, and the caller does not
					// get a socket.
					throw new IOException(e.toString());
				}
			}
			Socket s = null;
			if (sockets.size() > 0) {
				s = (Socket) sockets.removeFirst();
			} else {
				// Only opened when no idle socket is left; a failed connect throws before the
				// counter is raised.
				s = newSocket();
			}

			usedConnection++;
			return s;
		}
	}

	/**
	 * Returns a socket for reuse; each call must match one getSocket, or the counter drifts.
	 */
	public void close(Socket s) {
		synchronized (lock) {
			sockets.add(s);
			usedConnection--;

			try {
				lock.notifyAll();
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}

		}
	}

	/**
	 * Drops the socket instead of pooling it, but still frees its slot so a waiter can proceed.
	 */
	public void forceClose(Socket s) {
		synchronized (lock) {
			try {
				s.close();
			} catch (Exception e) {
			}
			usedConnection--;
			//notify others
			try {
				lock.notifyAll();
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}

		}
	}
}
