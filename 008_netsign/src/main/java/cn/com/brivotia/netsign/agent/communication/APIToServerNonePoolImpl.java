/*
 * Sends each message over its own new socket and closes it when the exchange ends, so no
 * connection outlives a call. Each sendAndRecv variant opens a MultiCommunicator through a
 * getConnection overload, sends the query, reads one reply object, closes in a finally block, then
 * hands the reply to checkResult. Failures become NetSignAgentException with a numeric code: -1000
 * for an unknown host, -1001 for another connect error, -1003 for a send, -1004 for receive I/O
 * and -1005 for an unknown reply class.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class APIToServerNonePoolImpl extends APIToServer {

    /**
     * Uses the static host, port and read timeout set by initConnections; the Socket constructor
     * connects at once and takes no connect timeout.
     */
    private Communicator getConnection() throws NetSignAgentException {
        try {
            Socket socket = new Socket(getHost(), getPort());
            // A value of 0 means reads block without limit, which is what applies when
            // initConnections never set a timeout.
            socket.setSoTimeout(getTimeout());
            socket.setTcpNoDelay(true);
            return new MultiCommunicator(socket);
        } catch (IOException ioEx) {
            // UnknownHostException is a subclass of IOException, so it is tested first to keep its
            // own code, -1000, apart from -1001.
            if (ioEx instanceof UnknownHostException) {
                NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1000 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1000, ioEx.getMessage());
            }
            NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1001 + ", the error is " + ioEx.getMessage(), null);
            throw new NetSignAgentException(-1001, ioEx.getMessage());
        }
    }

    /**
     * Same as the no-argument form, but the server and read timeout come from the caller instead
     * of the static settings.
     */
    private Communicator getConnection(String hostname, int hostport, int hosttimeout) throws NetSignAgentException {
        try {
            Socket socket = new Socket(hostname, hostport);
            socket.setSoTimeout(hosttimeout);
            socket.setTcpNoDelay(true);
            return new MultiCommunicator(socket);
        } catch (IOException ioEx) {
            if (ioEx instanceof UnknownHostException) {
                NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1000 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1000, ioEx.getMessage());
            }
            NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1001 + ", the error is " + ioEx.getMessage(), null);
            throw new NetSignAgentException(-1001, ioEx.getMessage());
        }
    }

    private Communicator getConnection(String hostname, int hostport) throws NetSignAgentException {
        try {
            Socket socket = new Socket(hostname, hostport);
            // The read timeout here is fixed at 30000 ms, which is 30 seconds, regardless of
            // configuration.
            socket.setSoTimeout(30000);
            socket.setTcpNoDelay(true);
            return new MultiCommunicator(socket);
        } catch (IOException ioEx) {
            if (ioEx instanceof UnknownHostException) {
                NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1000 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1000, ioEx.getMessage());
            }
            NetSignAgentUtil.debug((new Date()) + " New connection failed, the error code is " + -1001 + ", the error is " + ioEx.getMessage(), null);
            throw new NetSignAgentException(-1001, ioEx.getMessage());
        }
    }

    /**
     * Always throws NetSignAgentException carrying the NoSuchMethodException text; the exception
     * object itself is not kept as a cause.
     */
    public AbstractMessage sendAndRecv(AbstractMessage query,
            ConnectionPool.PoolCommunicator conn) throws NetSignAgentException,
            ServerProcessException {
        throw new NetSignAgentException(new NoSuchMethodException(
                "Only available for APIToServerPooledImpl").getMessage());
    }

    /**
     * Targets a server chosen per call, with the same flow and error codes as sendAndRecv(query).
     */
    public AbstractMessage sendAndRecv(AbstractMessage query, String hostname, int hostport, int hosttimeout) throws NetSignAgentException, ServerProcessException {

        Communicator comm = null;
        AbstractMessage res = null;
        try {
            // If connecting throws, comm stays null and the close in finally does nothing.
            comm = getConnection(hostname, hostport, hosttimeout);

            NetSignAgentUtil.debug((new Date()) + " Before Send message, the message content is ", query);
            try {
                comm.send(query);
            } catch (IOException ioEx) {
                NetSignAgentUtil.debug((new Date()) + " Send message failed, the error code is " + -1003 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1003, ioEx.getMessage());
            }

            try {
                // Exactly one object is read per connection; if the server sends some other type,
                // the cast throws ClassCastException instead of a coded error.
                res = (AbstractMessage) comm.recv();
            } catch (IOException ioEx) {
                NetSignAgentUtil.debug((new Date()) + " Recieve message failed, the error code is " + -1004 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1004, ioEx.getMessage());
            } catch (ClassNotFoundException clsEx) {
                NetSignAgentUtil.debug((new Date()) + " Recieve message failed, the error code is " + -1005 + ", the error is " + clsEx.getMessage(), null);
                throw new NetSignAgentException(-1005, clsEx.getMessage());
            }
        } finally {
            // Closing in finally releases the socket on every path, including the coded failures
            // thrown above.
            close(comm);
        }
        NetSignAgentUtil.debug((new Date()) + " After recieve message, the message content is ", res);
        // The reply is checked only after the socket is closed, so a server-side error never
        // leaves a connection open.
        checkResult(res);
        return res;
    }

    /**
     * Default entry point, which takes host, port and timeout from the static settings through the
     * no-argument getConnection.
     */
    public AbstractMessage sendAndRecv(AbstractMessage query) throws NetSignAgentException, ServerProcessException {

        Communicator comm = null;
        AbstractMessage res = null;
        try {
            comm = getConnection();

            NetSignAgentUtil.debug((new Date()) + " Before Send message, the message content is ", query);
            try {
                comm.send(query);
            } catch (IOException ioEx) {
                NetSignAgentUtil.debug((new Date()) + " Send message failed, the error code is " + -1003 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1003, ioEx.getMessage());
            }

            try {
                res = (AbstractMessage) comm.recv();
            } catch (IOException ioEx) {
                NetSignAgentUtil.debug((new Date()) + " Recieve message failed, the error code is " + -1004 + ", the error is " + ioEx.getMessage(), null);
                throw new NetSignAgentException(-1004, ioEx.getMessage());
            } catch (ClassNotFoundException clsEx) {
                NetSignAgentUtil.debug((new Date()) + " Recieve message failed, the error code is " + -1005 + ", the error is " + clsEx.getMessage(), null);
                throw new NetSignAgentException(-1005, clsEx.getMessage());
            }
        } finally {
            close(comm);
        }
        NetSignAgentUtil.debug((new Date()) + " After recieve message, the message content is ", res);
        checkResult(res);
        return res;
    }

}
