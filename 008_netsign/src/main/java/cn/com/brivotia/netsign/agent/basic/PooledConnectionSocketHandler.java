/*
 * Caps how many sockets are lent out at once and reuses returned sockets before opening new ones
 * through the parent's newSocket. All state is guarded by lock. getSocket blocks while the count
 * of lent sockets has reached maxConnections, and close or forceClose each lower the count and
 * wake the waiters. close keeps the socket for the next borrower, while forceClose discards it.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

public class PooledConnectionSocketHandler extends ShortConnectionSocketHandler {
    private int maxConnections;

    /**
     * Counts sockets currently handed out; idle sockets waiting in the list do not count toward
     * maxConnections.
     */
    private int usedConnection = 0;

    private Object lock = new Object();

    private LinkedList sockets;

    public PooledConnectionSocketHandler(SocketAddress sa, int maxConnections,
            int connTimeout, int soTimeout) {
        super(sa, connTimeout, soTimeout);
        this.maxConnections = maxConnections;
        sockets = new LinkedList();
    }

    public Socket getSocket() throws IOException {
        synchronized (lock) {
            // A loop rather than an if, because notifyAll wakes every waiter and another thread
            // may take the freed slot first; an interrupt while waiting surfaces as an
            // IOException.
            while (usedConnection >= maxConnections)
            try {
                lock.wait();
            } catch (Exception e) {
                ConsoleLogger.logException(e);
                throw new IOException(e.toString());
            }

            Socket s = null;
            // Idle sockets are reused first, and a new connection is opened only when none is
            // left.
            if (sockets.size() > 0)
                s = (Socket) sockets.removeFirst();
            else
                s = newSocket();
            usedConnection++;

            return s;
        }
    }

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

    public void forceClose(Socket s) {
        synchronized (lock) {
            try {
                s.close();
            } catch (Exception e) {
            }
            // The slot is freed even though the socket is not kept, so the next getSocket opens a
            // new connection in its place.
            usedConnection--;

            try {
                lock.notifyAll();
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            }
        }
    }
}
