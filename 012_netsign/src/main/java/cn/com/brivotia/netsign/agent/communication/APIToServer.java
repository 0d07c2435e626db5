/*
 * Holds the server connection settings in static fields and chooses how one message is exchanged
 * with the server. initConnections fills the host, port, timeout, pooling flag and connection
 * limit from a Properties object. getInstance then returns either a pooled implementation or one
 * that opens a socket per call, and both use checkResult and close from here. The settings are
 * shared by every instance and by ConnectionPool, which copies them when it is first created, so
 * initConnections must run before the first pooled call.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public abstract class APIToServer {
    /**
     * Keys read from the Properties passed to initConnections. An absent key leaves its field at
     * the current value, except the pooled key.
     */
    public static final String SERVER_IP = "ip";
    public static final String SERVER_PORT = "port";
    public static final String WAIT_TIMEOUT = "timeout";
    public static final String MAX_CONN_NUMBER = "maxconn";
    public static final String IS_POOLED = "pooled";

    private static Properties connItem = null;

    private static String host = null;
    private static int port = 0;
    private static int timeout = 0;
    private static int maxConnections = 50;
    private static boolean pooled = true;

    static String getHost() {
        return host;
    }

    static int getPort() {
        return port;
    }

    static int getTimeout() {
        return timeout;
    }

    static int getMaxConnectons() {
        return maxConnections;
    }

    static boolean isPooled() {
        return pooled;
    }

    public static void initConnections(Properties connParas) throws NetSignAgentException {
        if (connParas.containsKey(SERVER_IP)) {
            host = connParas.getProperty(SERVER_IP);
        }
        // Boolean(String) is true only for "true" in any letter case, so a missing or different
        // pooled value turns pooling off even though the field starts as true.
        pooled = new Boolean(connParas.getProperty(IS_POOLED));
        try {
            if (connParas.containsKey(SERVER_PORT)) {
                port = Integer.parseInt(connParas.getProperty(SERVER_PORT));
            }
        } catch (NumberFormatException nfe) {
            throw new NetSignAgentException("Invalid ServerPort value: " + connParas.getProperty(SERVER_PORT));
        }
        try {
            if (connParas.containsKey(WAIT_TIMEOUT)) {
                timeout = Integer.parseInt(connParas.getProperty(WAIT_TIMEOUT));
            }
        } catch (NumberFormatException nfe) {
            throw new NetSignAgentException("Invalid Timeout value: " + connParas.getProperty(WAIT_TIMEOUT));
        }
        // The connection limit is read only when pooling is on; otherwise the default of 50, or
        // any earlier value, stays.
        if (isPooled()) {
            try {
                if (connParas.containsKey(MAX_CONN_NUMBER)) {
                    maxConnections = Integer.parseInt(connParas.getProperty(MAX_CONN_NUMBER));
                }
            } catch (NumberFormatException nfe) {
                throw new NetSignAgentException("Invalid MaxConnection number: " + connParas.getProperty(MAX_CONN_NUMBER));
            }
        }
    }

    /**
     * A new object is made on every call, and the choice follows the pooled flag as it stands at
     * that moment.
     */
    public static APIToServer getInstance() {
        if (isPooled()) {
            return new APIToServerPooledImpl();
        } else {
            return new APIToServerNonePoolImpl();
        }
    }

    void checkResult(AbstractMessage serverMessage) throws ServerProcessException {
        // A negative result code marks a server-side failure and becomes a ServerProcessException
        // carrying that code and the server's message; zero and positive codes pass.
        if (serverMessage.getResult() < 0) {
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(new Date() + " Server process failed, " + "the error code is " + serverMessage.getResult() + ", the error is " + serverMessage.getErrMsg());
            }
            throw new ServerProcessException(serverMessage.getResult(),
                    serverMessage.getErrMsg());
        }
    }

    /**
     * For pooled connections, Communicator.close hands the connection back to the pool rather than
     * closing its socket. A null communicator is ignored, and a close failure is only printed.
     */
    void close(Communicator com) {
        try {
            if (com != null) {
                com.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    public abstract AbstractMessage sendAndRecv(AbstractMessage clientMessage)
            throws NetSignAgentException, ServerProcessException;
}
