/*
 * Keeps one process-wide pool of TCP sockets to a single server, configured from the Properties
 * passed to setProperties before the first getInstance call. getConnection hands out an idle
 * socket or opens a new PoolSocket, and blocks while the in-use count is at the maximum. Closing a
 * PoolSocket calls freeConnection, which puts it back on the idle list, or really closes it if its
 * stream wrappers marked it broken, and then wakes waiting callers. The idle list and the counters
 * are guarded by syncObj. A shutdown hook empties the idle list when the JVM exits.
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
 * Socket连接池。
 */
public class SocketConnectionPool {
    /**
     * Socket连接的服务器IP地址的属性名。
     */
    public static final String SERVER_IP = "ip";
    /**
     * Socket连接的服务器端口号的属性名。
     */
    public static final String SERVER_PORT = "port";
    
    /**
     * Property name for the cap on sockets handed out at once; a value of 0 or less removes the
     * cap, since getConnection only waits when maxConnections is positive.
     */
    public static final String MAX_CONN_NUMBER = "maxconn";
    
    /**
     * Property name for the read timeout in milliseconds that each new PoolSocket passes to
     * setSoTimeout; 0 there means reads wait without limit.
     */
    public static final String WAIT_TIMEOUT = "timeout";
    
    /**
     * Set by setProperties and read only when getInstance first builds the pool, so later calls do
     * not change an existing instance.
     */
    private static Properties properties = null;
    
    private static SocketConnectionPool instance = null;
    
    static{
        // Registered when the class loads, so the hook runs at JVM exit even if no pool was built;
        // it checks instance for null.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }
    
    
    /**
     * Default cap when maxconn is absent; also the starting capacity of the idle list.
     */
    private int maxConnections = 10;
    
    /**
     * Sockets handed out and not yet returned; raised in getConnection and lowered in
     * freeConnection, both while holding syncObj.
     */
    private int usedConnections = 0;
    private int timeout = 0;
    
    /**
     * 连接的服务器IP地址。
     */
    private String host = null;
    /**
     * 连接的服务器端口号。
     */
    private int port = 0;
    
    /**
     * 空闲的Socket连接列表。
     */
    private List socketList = null;
    
    private Object syncObj = new Object();
    
    /**
     * Needs non-null Properties, and getInstance passes the static field, so setProperties must
     * run first. Absent keys keep the defaults (timeout 0, 10 connections, null host, port 0); a
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private SocketConnectionPool(Properties prop){
        if(prop.containsKey(WAIT_TIMEOUT)){
            timeout = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
        }
        if(prop.containsKey(MAX_CONN_NUMBER)){
            maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
        }
        if(prop.containsKey(SERVER_IP)){
            this.host = prop.getProperty(SERVER_IP);
        }
        if(prop.containsKey(SERVER_PORT)){
            this.port = Integer.parseInt(prop.getProperty(SERVER_PORT));
        }
        this.socketList = new ArrayList(maxConnections);
    }
    
    private void freeConnection(PoolSocket socket){
        synchronized(syncObj){
            // Returning a socket that is already idle, or one already closed, does nothing, so a
            // second close() does not lower usedConnections twice.
            if(socketList.contains(socket) || socket.isClosed()){
                return;
            }
            // A broken socket is closed instead of going back to the idle list.
            if(socket.broken){
                socket.discard();
            }else{
                socketList.add(socket);
            }
            // The slot is freed in both branches, so a discarded socket lets getConnection open a
            // fresh one.
            usedConnections--;
            
            try {
                // Wakes every thread blocked in getConnection; each one rechecks the limit in its
                // while loop.
                syncObj.notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only empties the idle list; the sockets it held are not closed here.
     */
    private void release(){
        this.socketList.clear();
    }
    
    public static void setProperties(Properties prop){
        properties = prop;
    }
    
    public static synchronized SocketConnectionPool getInstance(){
        if(instance == null){
            instance = new SocketConnectionPool(properties);
        }
        return instance;
    }
    
    /**
     * Any failure leaves as IOException: an IOException passes through, a NullPointerException
     * becomes a fixed message, and other exceptions keep their message.
     */
    public Socket newConnection() throws IOException{
        try {
            PoolSocket socket = new PoolSocket(this, host, port);
            return socket;
        } catch (Exception e) {
            if(e instanceof IOException){
                throw (IOException)e;
            }else if(e instanceof NullPointerException){
                throw new IOException("Create Socket Failed");
            }else{
                throw new IOException(e.getMessage());
            }
        }
    }
    
    /**
     * With maxconn 2 and two sockets out, a third caller waits on syncObj until a close() frees a
     * slot. Idle sockets are reused newest first, from the end of the list. newConnection runs
     * while syncObj is held, so other callers wait through the connect; if it throws,
     * usedConnections is not raised.
     */
    public Socket getConnection() throws InterruptedException, IOException{
        Socket socket = null;
        synchronized(syncObj){
            while(maxConnections > 0 && usedConnections >= maxConnections){
                syncObj.wait();
            }
            if(socketList.size() > 0){
                socket = (PoolSocket)socketList.remove(socketList.size() - 1);
            }else{
                socket = newConnection();
            }
            usedConnections++;
        }
        return socket;
    }
    
    private static class ShutdownThread extends Thread{
        public void run(){
            if(instance != null){
                instance.release();
            }
        }
    }
    
    static class PoolSocket extends Socket{
        final SocketConnectionPool owner;
        // set when a read or write fails (a timeout too) or meets the end of the stream
        private boolean broken = false;
        
        /**
         * The superclass constructor connects at once, so an unreachable host fails here with
         * IOException before any option is set.
         */
        public PoolSocket(SocketConnectionPool pool, String host, int port)
                throws IOException{
            super(host, port);
            this.owner = pool;
            setSoTimeout(owner.timeout);
            setTcpNoDelay(true);
        }
        
        /**
         * Each call wraps the raw stream in a new filter that sets broken when a read throws or
         * reaches end of stream, so the socket is dropped rather than reused once it is returned.
         */
        public InputStream getInputStream() throws IOException{
            return new FilterInputStream(super.getInputStream()){
                public int read() throws IOException{
                    byte[] b = new byte[1];
                    // Goes through the array read so the flag is set in one place; & 0xff turns a
                    // byte of -1 into 255, which keeps -1 free to mean end of stream.
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }
                
                public int read(byte[] b, int off, int len) throws IOException{
                    try{
                        int n = in.read(b, off, len);
                        if(n < 0){
                            broken = true;
                        }
                        return n;
                    }catch(IOException e){
                        broken = true;
                        throw e;
                    }
                }
            };
        }
        
        /**
         * Each call wraps the raw stream so that a failed write marks the socket broken; flush and
         * close come from FilterOutputStream.
         */
        public OutputStream getOutputStream() throws IOException{
            return new FilterOutputStream(super.getOutputStream()){
                public void write(int b) throws IOException{
                    // Sends the low eight bits as a one-byte array so that single-byte writes pass
                    // through the same catch.
                    write(new byte[]{ (byte)b }, 0, 1);
                }
                
                public void write(byte[] b, int off, int len) throws IOException{
                    try{
                        out.write(b, off, len);
                    }catch(IOException e){
                        broken = true;
                        throw e;
                    }
                }
            };
        }
        
        // 关闭时归还到连接池，而不是真正关闭（已损坏的除外）
        public void close(){
            // close() puts the socket back on the idle list and frees a slot. The underlying
            // connection stays open for reuse, unless the socket is broken.
            owner.freeConnection(this);
        }
        
        /**
         * Really closes the connection through Socket.close, bypassing the pooled close(); a
         * failure is printed, not thrown.
         */
        private void discard(){
            try{
                super.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }
}
