/*
 * Keeps one process-wide pool of TCP sockets to a single host and port, configured from a
 * Properties object. Call setProperties with a non-null object before the first getInstance,
 * because the constructor reads those static properties only once. getConnection waits on syncObj
 * while the checked-out count has reached the limit. It then reuses the most recently returned
 * idle socket or opens a new PoolSocket. Closing a PoolSocket calls freeConnection, which puts it
 * back in the idle list, or really closes it if a read or write failed or reached end of stream,
 * and then wakes the waiting threads.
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

/**
 * SOCKET连接池
 *
 *
 */
public class SocketConnectionPool {
    /*属性*/
    public static final String SERVER_IP = "ip";
    public static final String SERVER_PORT = "port";
    public static final String MAX_CONN_NUMBER = "maxconn";
    public static final String WAIT_TIMEOUT = "timeout";
    
    /**
     * Read only by the constructor on the first getInstance, so later setProperties calls do not
     * change an existing pool.
     */
    private static Properties properties = null;
    private static SocketConnectionPool instance = null;
    /**
     * Limit on sockets handed out at once; zero or less turns off the wait in getConnection.
     */
    private int maxConnections = 10;
    /**
     * Sockets currently handed out; read and changed only while holding syncObj.
     */
    private int usedConnections = 0;
    /**
     * Read timeout in milliseconds for setSoTimeout; 0 lets a read block with no time limit.
     */
    private int timeout = 0;
    private String host = null;
    private int port = 0;
    /**
     * Idle sockets, used last-in first-out; guarded by syncObj.
     */
    private List socketList = null;
    /**
     * Monitor guarding usedConnections and socketList, and also used for wait and notifyAll.
     */
    private Object syncObj = new Object();
    
    /*扩展Socket类，关闭时归还到连接池（已损坏的真正关闭）*/
    static class PoolSocket extends Socket { // Extends Socket to override
        // close() behavior
        
        private final SocketConnectionPool owner;
        /**
         * Set when a read or write fails (a timeout too) or meets the end of the stream.
         */
        private boolean broken = false;
        
        public PoolSocket(SocketConnectionPool owner, String ip, int port)
        throws IOException {
            // This Socket constructor connects at once, so an unreachable server fails here with
            // an IOException.
            super(ip, port);
            this.owner = owner;
            this.setSoTimeout(owner.timeout);
            this.setTcpNoDelay(true);
        }
        
        /**
         * Each call wraps a fresh stream, but all of them set the same socket-level broken flag.
         */
        public InputStream getInputStream() throws IOException {
            return new FilterInputStream(super.getInputStream()) {
                public int read() throws IOException {
                    byte[] b = new byte[1];
                    // Routed through the array read so that a failure also marks the socket
                    // broken; the mask turns byte -1 into 255, keeping -1 free to mean end of
                    // stream.
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }
                
                public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        int n = this.in.read(b, off, len);
                        // End of stream means the peer closed its side, so the socket must not be
                        // reused.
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
                    // Routed through the array write so that a failure marks the socket broken.
                    write(new byte[] { (byte) b }, 0, 1);
                }
                
                public void write(byte[] b, int off, int len) throws IOException {
                    try {
                        this.out.write(b, off, len);
                    } catch (IOException e) {
                        broken = true;
                        throw e;
                    }
                }
            };
        }
        
        /**
         * Returns the socket to the pool instead of closing it, so the underlying connection stays
         * open for reuse; a broken socket is closed instead.
         */
        public void close() {
            // Closing twice is harmless, because freeConnection ignores sockets that are already
            // idle or closed.
            owner.freeConnection(this);
        }
        
        private void discard() {
            try {
                // Closes the real connection; an error is printed and then ignored.
                super.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /* 私有构造函数
     * 供内部调用
     */
    private SocketConnectionPool(Properties pro) {
        // A non-numeric value throws NumberFormatException. Missing keys keep the defaults: 10
        // connections, timeout 0, host null, port 0.
        if (pro.containsKey(WAIT_TIMEOUT))
            this.timeout = Integer.parseInt(pro.getProperty(WAIT_TIMEOUT));
        if (pro.containsKey(MAX_CONN_NUMBER))
            this.maxConnections = Integer.parseInt(pro.getProperty(MAX_CONN_NUMBER));
        if (pro.containsKey(SERVER_IP))
            this.host = pro.getProperty(SERVER_IP);
        if (pro.containsKey(SERVER_PORT))
            this.port = Integer.parseInt(pro.getProperty(SERVER_PORT));
        this.socketList = new ArrayList(this.maxConnections);
    }
    
    /* 返回该连接到连接池
     * 供内部调用
     */
    private void freeConnection(PoolSocket socket) {
        // A socket already idle or discarded (closed twice) is not added again.
        synchronized (this.syncObj) {
            // This guard keeps a double close from adding the same socket twice or decrementing
            // the count twice.
            if (this.socketList.contains(socket) || socket.isClosed()) {
                return;
            }
            // A broken socket is closed instead of going back to the idle list.
            if (socket.broken) {
                socket.discard();
            } else {
                this.socketList.add(socket);
            }
            // Decremented in both branches, because a discarded socket also frees a slot for a new
            // connection.
            this.usedConnections--;
            try {
                // Every waiter wakes up and checks the while condition in getConnection again, so
                // only as many proceed as there are free slots.
                this.syncObj.notifyAll();
            } catch (java.lang.IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /* 释放全部连接
     * 供内部调用
     */
    private void release() {
        // Only drops the idle list; handed-out sockets are not touched.
        this.socketList.clear();
    }
    
    /* 设置连接的属性
     * 只能在连接池产生实例前有效
     */
    public static void setProperties(Properties pro) {
        // Has effect only before the first getInstance call.
        properties = pro;
    }
    
    /* 获取连接池实例
     */
    public static synchronized SocketConnectionPool getInstance() {
        // The class-level lock keeps two threads from each building a pool.
        if (instance == null) {
            instance = new SocketConnectionPool(properties);
        }
        return instance;
    }
    
    /* 创建一个新的POOLSOCKET
     */
    public Socket newConnection() throws IOException {
        // Does not change usedConnections; getConnection counts the socket after this returns.
        Socket socket = null;
        try {
            socket = new PoolSocket(this, this.host, this.port);
        } catch (Exception e) {
            if (e instanceof java.io.IOException) {
                throw (IOException) e;
            } else if (e instanceof java.lang.NullPointerException) {
                // A NullPointerException is reported with a fixed message, and other exceptions
                // keep their message.
                throw new IOException("Create Socket Failed");
            } else {
                throw new IOException(e.getMessage());
            }
        }
        return socket;
    }
    
    /* 获得一个连接
     */
    public Socket getConnection() throws InterruptedException, IOException {
        Socket socket = null;
        synchronized (this.syncObj) {
            // Example: with maxconn 2 and two sockets out, a third caller waits here until one of
            // them is closed.
            while (
                    this.maxConnections > 0
                    && this.usedConnections >= this.maxConnections) {
                this.syncObj.wait();
            }
            // Taking the last element is a cheap ArrayList removal and reuses the socket returned
            // most recently.
            if (this.socketList.size() > 0) {
                socket =
                        (PoolSocket) this.socketList.remove(this.socketList.size() - 1);
            } else {
                // Connects while holding syncObj, so a slow connect also holds up other get and
                // return calls; if it throws, the count is unchanged.
                socket = this.newConnection();
            }
            this.usedConnections++;
        }
        return socket;
    }
    
    /* 停机的时候，通过该线程去释放全部连接
     */
    private static class ShutdownThread extends Thread {
        public void run() {
            // Does nothing if no pool was ever created.
            if (instance != null) {
                instance.release();
            }
        }
    }
    
    /*检测到停机，创建一个新的线程去释放资源
     */
    static {
        // Registered once, when the class is initialised.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }
    
}
