/*
 * Opens a new TCP connection to one fixed address for each request and closes it outright when it
 * is handed back, so close and forceClose behave the same.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class ShortConnectionSocketHandler implements SocketHandler {
    private SocketAddress sa;

    int connTimeout;

    int soTimeout;

    public ShortConnectionSocketHandler(SocketAddress sa, int connTimeout,
            int soTimeout) {
        this.sa = sa;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    public Socket getSocket() throws IOException {
        // Each request gets its own socket; newSocket is what applies the timeouts and connects.
        return newSocket();
    }

    public Socket newSocket() throws IOException {
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(soTimeout);
            socket.setTcpNoDelay(true);
            // Linger enabled with a zero timeout makes close reset the connection instead of
            // shutting it down gracefully, which discards any unsent data.
            socket.setSoLinger(true, 0);
            socket.connect(sa, connTimeout);
        } catch (Exception ioEx) {
            // The unconnected socket is closed so a failed attempt does not hold it open; the
            // cause is logged and rethrown as an IOException that carries only its text.
            try {
                socket.close();
            } catch (Exception e) {
            }
            ConsoleLogger.logException(ioEx);
            ConsoleLogger.logException(ioEx, "Connect to " + sa + " failed");
            throw new IOException(ioEx.toString());
        }
        return socket;
    }

    public void close(Socket s) {
        forceClose(s);
    }

    public void forceClose(Socket s) {
        try {
            s.close();
        } catch (Exception e) {
        }
    }
}
