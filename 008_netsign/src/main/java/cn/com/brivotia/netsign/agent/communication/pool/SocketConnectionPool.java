/*
 * Keeps one shared pool of TCP sockets to a single host and port taken from Properties.
 * getInstance builds the pool on first use from the properties given to setProperties, so
 * setProperties must be called first; a null set would fail in the constructor at containsKey.
 * getConnection takes the most recently returned idle socket or opens a new PoolSocket, and blocks
 * while the used count has reached the limit. Closing a PoolSocket hands it back through
 * freeConnection, which wakes the waiters. syncObj guards both the idle list and the used count.
 */
package cn.com.brivotia.netsign.agent.communication.pool;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SocketConnectionPool {
	public static final String SERVER_IP = "ip";
	public static final String SERVER_PORT = "port";
	// 最大连接
	public static final String MAX_CONN_NUMBER = "maxconn";
	// 超时
	public static final String WAIT_TIMEOUT = "timeout";

	/**
	 * Read once, when getInstance first builds the pool; changing it afterwards does not affect
	 * the pool already built.
	 */
	private static Properties properties = null;

	private static SocketConnectionPool instance = null;

	/**
	 * Default 10. A configured value of 0 or less removes the limit, since getConnection only
	 * waits while this is positive.
	 */
	private int maxConnections = 10;

	/**
	 * Number of sockets handed out and not yet returned; changed only while holding syncObj.
	 */
	private int usedConnections = 0;

	private int timeout = 0;

	private String host = null;

	private int port = 0;

	/**
	 * Holds idle sockets only and is used as a stack, so the last socket returned is the next one
	 * given out.
	 */
	private List socketList = null;

	private Object syncObj = new Object();

	/**
	 * Counts idle sockets, not the ones currently in use.
	 */
	public int size() {
		return (socketList == null) ? 0 : socketList.size();
	}

	private SocketConnectionPool(Properties prop) {
		if (prop.containsKey(WAIT_TIMEOUT)) {
			timeout = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
		}

		if (prop.containsKey(MAX_CONN_NUMBER)) {
			maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
		}

		if (prop.containsKey(SERVER_IP)) {
			host = prop.getProperty(SERVER_IP);
		}
		if (prop.containsKey(SERVER_PORT)) {
			port = Integer.parseInt(prop.getProperty(SERVER_PORT));
		}
		socketList = new ArrayList(maxConnections);
	}

	/**
	 * Returns the socket to the idle list (a broken one leaves the pool and is closed) and wakes
	 * every waiter, because any one of them may now take a slot.
	 */
	private void freeConnection(PoolSocket socket) {
		synchronized (syncObj) {
			// A socket that is already idle is neither added nor counted again, so a second close
			// does not lower usedConnections twice.
			if (socketList.contains(socket)) {
				return;
			}
			if (socket.broken) {
				// Clearing pooled first makes close() take the super.close branch instead of
				// calling back into freeConnection.
				socket.pooled = false;
				socket.close();
			} else {
				socketList.add(socket);
			}
			usedConnections--;
			try {
				syncObj.notifyAll();
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the idle list only; usedConnections is left as it is.
	 */
	private void release() {
		socketList.clear();
	}

	public static void setProperties(Properties prop) {
		properties = prop;
	}

	private static synchronized SocketConnectionPool getInstance() {
		if (instance == null) {
			instance = new SocketConnectionPool(properties);
		}
		return instance;
	}

	private Socket newConnection() throws IOException {
		try {
			Socket socket = new PoolSocket(host, port);
			return socket;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else if (e instanceof NullPointerException) {
				throw new IOException("Create Socket Failed");
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

	private Socket getConnection() throws InterruptedException, IOException {
		Socket socket = null;
		synchronized (syncObj) {
			// Rechecked in a loop because notifyAll wakes every waiter. With a limit of 2 and 2 in
			// use, each woken thread waits again unless it finds a free slot.
			while ((maxConnections > 0) && (usedConnections >= maxConnections)) {
				syncObj.wait();
			}

			if (socketList.size() > 0) {
				socket = (PoolSocket) socketList.remove(socketList.size() - 1);
			} else {
				// If opening the socket fails, the exception leaves before usedConnections++, so
				// the count is not raised.
				socket = newConnection();
			}
			usedConnections++;
		}
		return socket;
	}

	private static class ShutdownThread extends Thread {
		public void run() {
			if (instance != null)
				instance.release();
		}
	}

	static {
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());
	}

	/**
	 * A pooled socket is not closed by close(); close() hands it back to the pool, unless a read or
	 * write on it failed or met the end of the stream. The timeout of 0 set here means reads block
	 * without limit.
	 */
	class PoolSocket extends Socket {

		private boolean pooled;

		private boolean broken = false;

		public PoolSocket(String host, int port) throws IOException {
			super(host, port);
			pooled = true;

			setSoTimeout(timeout);
			setTcpNoDelay(true);
		}

		public InputStream getInputStream() throws IOException {
			return new FilterInputStream(super.getInputStream()) {
				public int read() throws IOException {
					byte[] b = new byte[1];
					// Goes through the three-argument read so that end of stream and errors also
					// mark the socket broken; the byte comes back as a value from 0 to 255.
					return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
				}

				public int read(byte[] b, int off, int len) throws IOException {
					try {
						int n = in.read(b, off, len);
						if (n < 0) {
							broken = true;
						}
						return n;
					} catch (IOException e) {
						broken = true;
						throw e;
					}
				}
			};
		}

		public OutputStream getOutputStream() throws IOException {
			return new FilterOutputStream(super.getOutputStream()) {
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					try {
						out.write(b, off, len);
					} catch (IOException e) {
						broken = true;
						throw e;
					}
				}
			};
		}

		public void close() {
			if (!pooled) {
				try {
					super.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			freeConnection(this);
		}
	}

}
