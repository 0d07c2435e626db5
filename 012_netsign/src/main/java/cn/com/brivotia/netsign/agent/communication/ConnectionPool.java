/*
 * Keeps a lazily created, process-wide pool of socket connections to the server, capped by an
 * in-use counter guarded by syncObj. getConnection waits while the cap is reached, then reuses an
 * idle connection or opens a new one. A PoolCommunicator's close puts it back on the idle list and
 * frees its slot. closeConnection and realeseConnection let callers discard a broken socket and
 * free its slot as two separate steps.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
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

    static {
        // At JVM shutdown, the hook empties the idle list if a pool was created.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    public static synchronized ConnectionPool getInstance() {
        if (instance == null) {
            instance = new ConnectionPool();
        }

        return instance;
    }

    /**
     * Settings are copied once here, so later calls to APIToServer.initConnections do not reach a
     * pool that already exists.
     */
    private ConnectionPool() {
        this.host = APIToServer.getHost();
        this.port = APIToServer.getPort();
        this.timeout = APIToServer.getTimeout();
        this.maxConnections = APIToServer.getMaxConnectons();
        commList = new LinkedList();
    }

    private void clear() {
        commList.clear();
    }

    /**
     * Reached from PoolCommunicator.close. The connection goes to the end of the idle list, and
     * waiting callers are woken to recheck the cap.
     */
    private void freeConnection(Communicator comm) {
        synchronized (syncObj) {
            commList.add(comm);
            usedConnections--;
            try {
                syncObj.notifyAll();
            } catch (IllegalMonitorStateException ime) {
                ime.printStackTrace();
            }
        }
    }

    private class PoolCommunicator implements Communicator {
        private Socket socket;
        private Communicator comm = null;

        private PoolCommunicator() throws IOException {
            socket = new Socket(host, port);
            socket.setSoTimeout(timeout);
            socket.setTcpNoDelay(true);
            comm = new ObjectCommunicator(socket);
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Closing a pooled connection leaves its socket open and hands it back to the pool;
         * closeSocket is the only path that shuts the socket.
         */
        public void close() {
            freeConnection(this);
        }

        public boolean isClosed() {
            return socket.isClosed();
        }

        public void send(AbstractMessage message) throws IOException {
            comm.send(message);
        }

        public AbstractMessage recv() throws IOException, ClassNotFoundException {
            return comm.recv();
        }
    }

    public Communicator newConnection() throws IOException {
        Communicator comm = null;
        try {
            comm = new PoolCommunicator();
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            } else if (e instanceof NullPointerException) {
                throw new IOException("Create Socket Failed");
            } else {
                throw new IOException(e.getMessage());
            }
        }
        return comm;
    }

    public Communicator getConnection() throws InterruptedException, IOException {
        Communicator comm = null;

        synchronized (syncObj) {
            // A cap of zero or less disables waiting entirely. With maxconn 2 and two connections
            // in use, a third caller waits until one is freed or released.
            while (usedConnections >= maxConnections && maxConnections > 0) {
                syncObj.wait();
            }
            if (commList.size() > 0) {
                // Idle connections are reused in the order they were returned.
                comm = (Communicator) commList.remove(0);
            } else {
                comm = newConnection();
            }
            // Counted only once a connection is in hand, so a failed open or an interrupted wait
            // leaves the count unchanged.
            usedConnections++;
        }
        return comm;
    }

    public void closeConnection(Communicator comm) {
        // comm must be a PoolCommunicator from this pool, or the cast throws ClassCastException.
        // The in-use count is left to realeseConnection.
        PoolCommunicator poolC = (PoolCommunicator) comm;
        poolC.closeSocket();
    }

    public void realeseConnection() {
        synchronized (syncObj) {
            usedConnections--;
            try {
                syncObj.notifyAll();
            } catch (IllegalMonitorStateException ime) {
                ime.printStackTrace();
            }
        }
    }

    private static class ShutdownThread extends java.lang.Thread {
        public void run() {
            if (instance != null) {
                instance.clear();
            }
        }
    }
}
