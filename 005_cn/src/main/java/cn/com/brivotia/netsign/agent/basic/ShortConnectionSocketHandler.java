/*
 * Connects to one fixed address using this handler's connect and read timeouts. getSocket returns
 * only an unconnected Socket, while newSocket returns one that is connected and configured. close
 * and forceClose both close the socket and swallow any error.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/* 短连接的SocketHandler，每次需要时新建连接，用完即关闭。
 */
public class ShortConnectionSocketHandler implements SocketHandler {
    private SocketAddress sa;
    // 连接超时
    int connTimeout;
    // 读取超时
    int soTimeout;

    // 构造方法
    public ShortConnectionSocketHandler(SocketAddress sa, int connTimeout, int soTimeout) {
        this.sa = sa;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    // 取得一个未连接的Socket
    public Socket getSocket() throws IOException {
        return new Socket();
    }

    // 新建并连接Socket
    public Socket newSocket() throws IOException {
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(soTimeout);
            socket.setTcpNoDelay(true);
            // A linger time of zero makes close reset the connection at once and discard unsent
            // data instead of waiting.
            socket.setSoLinger(true, 0);
            socket.connect(sa, connTimeout);
            return socket;
        } catch (Exception ioEx) {
            try {
                socket.close();
            } catch (Exception ex) {
            }
            ConsoleLogger.logException(ioEx);
            ConsoleLogger.logException(ioEx, "Connect to " + sa + " failed");
            // Only the original exception's text is carried into the new IOException; its cause
            // and stack are not.
            throw new IOException(ioEx.toString());
        }
    }

    // 关闭连接
    public void close(Socket s) {
        forceClose(s);
    }

    // 强制关闭连接
    public void forceClose(Socket s) {
        try {
            // A null socket throws a NullPointerException here, which is caught, so callers may
            // pass null safely.
            s.close();
        } catch (Exception e) {
        }
    }
}
