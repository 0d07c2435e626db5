/*
 * Holds static connection settings for a single signing server and picks the transport that sends
 * messages to it. initConnections fills the settings from Properties. getInstance then returns a
 * pooled or a one-socket-per-call implementation, depending on the pooled flag. Subclasses share
 * checkResult, which turns a negative server result into a ServerProcessException, and close,
 * which releases a communicator. Because the settings are static, every instance sees whatever the
 * latest initConnections call left.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public abstract class APIToServer {

    /**
     * The property names which we support.
     */
    public static final String SERVER_IP = "ip";

    public static final String SERVER_PORT = "port";

    public static final String WAIT_TIMEOUT = "timeout";

    public static final String CONNECT_TIMEOUT = "connecttimeout";

    public static final String MAX_CONN_NUMBER = "maxconn";

    public static final String IS_POOLED = "pooled";

    private static Properties connItem = null;

    private static String host = null;

    private static int port = 0;

    public static int timeout = 0;

    private static int connectTimeout = 0;

    /**
     * Default limit of 50, used only when no maxconn value has been read in pooled mode.
     */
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

    static int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * The prop holds one server's properties, which include IP address, PORT, TimeOut, ConnectTimeOut,
     * MaxConnectionNumber and Pooled (Boolean for Yes or No).
     *
     * @param prop The properties of a server
     * @throws NetSignAgentException
     */
    public static void initConnections(Properties prop) throws NetSignAgentException {

        // Absent keys leave the earlier value in place, so a second call changes only the keys it
        // supplies.
        if (prop.containsKey(SERVER_IP)) {
            host = prop.getProperty(SERVER_IP);
        }

        // Unlike the other keys, this one is always overwritten. Boolean is true only for the text
        // "true" in any letter case, so a missing key or a value such as "yes" turns pooling off
        // despite the true default.
        pooled = (new Boolean(prop.getProperty(IS_POOLED))).booleanValue();

        // A non-numeric value aborts with NetSignAgentException, but host and pooled have already
        // been assigned above and stay changed.
        try {
            if (prop.containsKey(SERVER_PORT)) {
                port = Integer.parseInt(prop.getProperty(SERVER_PORT));
            }
        } catch (NumberFormatException numEx) {
            throw new NetSignAgentException("Invalid ServerPort value: "
                    + prop.getProperty(SERVER_PORT));
        }

        try {
            if (prop.containsKey(WAIT_TIMEOUT))
                timeout = Integer.parseInt(prop
                        .getProperty(WAIT_TIMEOUT));
        } catch (NumberFormatException numEx) {
            throw new NetSignAgentException("Invalid Timeout value: "
                    + prop.getProperty(WAIT_TIMEOUT));
        }

        try {
            if (prop.containsKey(CONNECT_TIMEOUT)) {
                connectTimeout = Integer.parseInt(prop
                        .getProperty(CONNECT_TIMEOUT));
            }
        } catch (NumberFormatException numEx) {
            throw new NetSignAgentException("Invalid Connect Timeout value: "
                    + prop.getProperty(CONNECT_TIMEOUT));
        }

        // maxconn is read only in pooled mode. For example, pooled=false with maxconn=10 keeps the
        // previous limit, which is 50 unless set before.
        if (isPooled()) {
            try {
                if (prop.containsKey(MAX_CONN_NUMBER)) {
                    maxConnections = Integer.parseInt(prop
                            .getProperty(MAX_CONN_NUMBER));
                }
            } catch (NumberFormatException numEx) {
                throw new NetSignAgentException("Invalid MaxConnection number: "
                        + prop.getProperty(MAX_CONN_NUMBER));
            }
        }
    }

    /**
     * Factory Method for the APIToServer in order to return the instance of the APIToServerPooledImpl which extends the APIToServer
     * or return the instance of the APIToServerNonePoolImpl which also extends the APIToServer
     */
    public static APIToServer getInstance() {
        // Reads the flag at call time, so initConnections has to run first for the properties to
        // take effect; each call returns a new object.
        if (isPooled())
            return new APIToServerPooledImpl();
        else
            return new APIToServerNonePoolImpl();
    }

    abstract public AbstractMessage sendAndRecv(AbstractMessage query)
            throws NetSignAgentException, ServerProcessException;

    /**
     * Sends over a connection the caller supplies; the non-pooled subclass rejects this form with
     * an exception.
     */
    abstract public AbstractMessage sendAndRecv(AbstractMessage query,
            ConnectionPool.PoolCommunicator conn) throws NetSignAgentException,
            ServerProcessException;

    /**
     * @param res the message returned by the server
     * @throws ServerProcessException
     */
    void checkResult(AbstractMessage res) throws ServerProcessException {

        // Any negative result code counts as a failure, while zero and positive codes pass. The
        // debug writer, when one is set, gets a timestamped line before the throw.
        if (res.getResult() < 0) {
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(new Date()
                        + " Server process failed, the error code is "
                        + res.getResult() + ", the error is "
                        + res.getErrMsg());
            }
            throw new ServerProcessException(res.getResult(), res.getErrMsg());
        }
    }

    /**
     * Accepts null, and an IOException while closing is only logged, so calling this from a
     * finally block cannot replace an exception already in flight.
     */
    void close(Communicator comm) {
        try {
            if (comm != null) {
                comm.close();
            }
        } catch (IOException eio) {
            ConsoleLogger.logException(eio);
        }
    }

}
