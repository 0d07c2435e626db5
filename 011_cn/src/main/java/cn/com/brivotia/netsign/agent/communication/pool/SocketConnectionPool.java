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

/**
 * Pool of sockets to one host and port; borrowed sockets return to the pool when closed instead of
 * closing the connection, unless a read or write on them failed or met the end of the stream.
 */
public class SocketConnectionPool {
	public static final String SERVER_IP = "ip"; // 服务器IP
	public static final String SERVER_PORT = "port"; // 服务器端口号
	public static final String MAX_CONN_NUMBER = "maxconn"; // 连接池最大连接数
	public static final String WAIT_TIMEOUT = "timeout"; // 连接超时
	private static Properties properties = null;
	private static SocketConnectionPool instance = null;

	/**
	 * Ten unless the maxconn property overrides it; zero or less removes the cap in getConnection.
	 */
	private int maxConnections = 10;
	private int usedConnections = 0;
	private int timeout = 0;
	private String host = null;
	private int port = 0;
	private List socketList = null;
	private Object syncObj = new Object();


	static {
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());
	}

	public int size() {
		return socketList == null ? 0 : socketList.size();
	}

	/**
	 * Missing keys keep the field defaults; a non-numeric timeout, maxconn or port throws
	 * NumberFormatException.
	 */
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
	 * Called from PoolSocket.close, so the socket goes back to the idle list (a broken one is closed
	 * instead) and waiting borrowers are woken.
	 */
	private void freeConnection(PoolSocket socket) {
		synchronized (syncObj) {
			if (socketList.contains(socket) || socket.isClosed()) {
				return;
			}
			if (socket.broken) {
				socket.discard();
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

	private void release() {
		socketList.clear();
	}

	public static void setProperties(Properties prop) {
		properties = prop;
	}

	/**
	 * The properties must be set before the first call, because they are read only once, when the
	 * instance is built.
	 */
	private static synchronized SocketConnectionPool getInstance() {
		if (instance == null) {
			instance = new SocketConnectionPool(properties);
		}
		return instance;
	}

	private Socket newConnection() throws IOException {
		try {
			return new PoolSocket(this, host, port);
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw ((IOException) e);
			} else if (e instanceof NullPointerException) {
				throw new IOException("Create Socket Failed");
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

	/**
	 * Blocks while the in-use count has reached the cap, then reuses the most recently returned
	 * socket before opening a new one.
	 */
	private Socket getConnection() throws InterruptedException, IOException {
		Socket socket = null;
		synchronized (syncObj) {
			while (maxConnections > 0 && usedConnections >= maxConnections) {
				syncObj.wait();
			}
			if (socketList.size() > 0) {
				socket = (PoolSocket) socketList.remove(socketList.size() - 1);
			} else {
				socket = newConnection();
			}
			usedConnections++;
		}
		return socket;
	}

	private static class ShutdownThread extends Thread {
		public void run() {
			if (instance != null) {
				instance.release();
			}
		}
	}

	/**
	 * close is overridden to hand the socket back to its pool, which keeps the underlying
	 * connection open unless the socket is broken.
	 */
	static class PoolSocket extends Socket {
		final SocketConnectionPool pool;
		// set when a read or write fails (a timeout too) or meets the end of the stream
		private boolean broken = false;

		public PoolSocket(SocketConnectionPool pool, String host, int port) throws IOException {
			super(host, port);
			this.pool = pool;
			// The pool timeout is zero by default, and a zero read timeout means reads never time
			// out.
			setSoTimeout(pool.timeout);
			setTcpNoDelay(true);
		}

		public InputStream getInputStream() throws IOException {
			return new FilterInputStream(super.getInputStream()) {
				public int read() throws IOException {
					byte[] b = new byte[1];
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
			pool.freeConnection(this);
		}

		private void discard() {
			try {
				super.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
