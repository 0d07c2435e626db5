/*
 * Keeps a process-wide pool of socket connections to the signing server, guarded by syncObj.
 * getConnection blocks while usedConnections has reached maxConnections, then reuses the most
 * recently freed connection or opens a new one. PoolCommunicator.close puts a connection back on
 * the free list, while realyClose shuts its socket and only lowers the in-use count. Host, port,
 * timeout and the limit are copied from APIToServer when the single instance is first created, so
 * later calls to initConnections do not change an existing pool.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ConnectionPool {

	private static ConnectionPool instance = null;

	private int maxConnections = 50;

	private int usedConnections = 0;

	private int timeout = 0;

	private String host = null;

	private int port = 0;

	private List commList = null;
	
	private Object syncObj = new Object();

	/**
	 * Synchronized so that concurrent first callers create exactly one pool.
	 */
	public static synchronized ConnectionPool getInstance() {
		if (instance == null) {
			instance = new ConnectionPool();
		}
		return instance;
	}

	private ConnectionPool() {
		host = APIToServer.getHost();
		port = APIToServer.getPort();
		timeout = APIToServer.getTimeout();
		maxConnections = APIToServer.getMaxConnectons();
		commList = new ArrayList(maxConnections);
	}

	private void clear() {
		commList.clear();
	}

	private void freeConnection(Communicator comm) {
		synchronized (syncObj) {
			commList.add(comm);
			usedConnections--;
			try {
				syncObj.notifyAll();
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeConnection(PoolCommunicator comm) {
		synchronized (syncObj) {
			usedConnections--;
			try {
				syncObj.notifyAll();
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wraps any non-IO exception from opening the socket as an IOException, with a fixed message
	 * for NullPointerException, so callers handle one exception type. It does not touch
	 * usedConnections.
	 */
	public PoolCommunicator newConnection() throws IOException {
		try {
			return new PoolCommunicator();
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

	/**
	 * Takes every idle connection off the free list, counted as in use, so that the caller (the heartbeat) can probe
	 * each and hand it back with close() or drop it with realyClose().
	 */
	public List getAllConnections() {
		synchronized (syncObj) {
			List all = new ArrayList(commList);
			usedConnections += all.size();
			commList.clear();
			return all;
		}
	}

	public PoolCommunicator getConnection() throws InterruptedException, IOException {
		PoolCommunicator comm = null;
		synchronized (syncObj) {
			// A limit of zero or below disables waiting. With the default of 50, the 51st
			// concurrent borrower waits until close or realyClose calls notifyAll and the count
			// drops below 50.
			while (maxConnections > 0 && usedConnections >= maxConnections) {
				syncObj.wait();
				Thread.sleep(10);
			}
			if (commList.size() > 0) {
				// Taking from the end of the list reuses the connection freed last.
				comm = (PoolCommunicator) commList.remove(commList.size() - 1);
			} else {
				// The new socket is opened while syncObj is held, so other borrowers and returners
				// wait for the connect to finish.
				comm = newConnection();
			}
			usedConnections++;
		}
		return comm;
	}

	public class PoolCommunicator implements Communicator {

		private Communicator comm = null;

		private PoolCommunicator() throws IOException {
			Socket socket = new Socket(host, port);
			socket.setSoTimeout(timeout);
			socket.setTcpNoDelay(true);
			comm = new MultiCommunicator(socket);
		}

		public void close() {
			freeConnection(this);
		}
		
		public void realyClose() {
			try {
				if (comm != null) {
					comm.close();					
				}
				closeConnection(this);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public boolean isClosed() {
			return comm == null || comm.isClosed();
		}

		public void send(AbstractMessage msg) throws IOException {
			comm.send(msg);
		}

		public AbstractMessage recv() throws IOException, ClassNotFoundException {
			return comm.recv();
		}
	}

	/**
	 * Runs at JVM shutdown, registered once when the class loads, and only empties the free list
	 * of an existing instance.
	 */
	private static class ShutdownThread extends Thread {
		ShutdownThread() {
		}

		public void run() {
			if (instance != null) {
				instance.clear();
			}
		}
	}

	static {
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());
	}
}
