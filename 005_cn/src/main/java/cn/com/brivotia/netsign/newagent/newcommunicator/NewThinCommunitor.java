/*
 * Holds one client connection to one server: the current service, a socket using the service's
 * connect and read timeouts, and a MultiCommunicator over that socket. openConnection connects and
 * increments the service's connection count, and close decrements it while the link is open.
 * sendMessage adds the API password, sends, reads one reply and turns each failure into a
 * NetSignAgentException with a numeric code, marking the service down on failure and up on
 * success. setService and createThinCommunicator point an existing object at another server, which
 * the pool and fail-over paths rely on.
 */
package cn.com.brivotia.netsign.newagent.newcommunicator;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.AgentCommunitor;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;
import cn.com.brivotia.netsign.newagent.logger.ConnectLogger;
import cn.com.brivotia.netsign.newagent.newservice.NewNSPSService;
import cn.com.brivotia.netsign.newagent.newservice.NewNSService;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceSelector;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 底层通信类
 */
public class NewThinCommunitor implements AgentCommunitor {
    private NewNSService s;//当前连接的服务

    /**
     * Replaced only when openConnection succeeds.
     */
    private Communicator conn;//与服务端的通信对象

    /**
     * Handed to the agent hooks; it is assigned only after a connect succeeds.
     */
    private Socket socket = null;

    /**
     * These texts are matched case-insensitively against SocketException messages to choose an
     * error code.
     */
    public static final String SOCKET_CLOSED = "Socket is closed";

    public static final String CONNECTION_RESET = "Connection reset";

    public static final String SOCKET_WRITE_ERROR = "Connect reset by peer:Socket write error";

    public static final String SOCKET_BROKEN_PIPE = "Broken pipe";

    public static final String TOO_MANY_OPEN_FILE = "Too many open files";

    /**
     * Connects at once, so construction throws if the server cannot be reached.
     */
    public NewThinCommunitor(NewNSService s) throws NetSignAgentException {
        this.s = s;
        ConnectLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, s);
        openConnection();
    }

    /**
     * Has no service yet; setService or createThinCommunicator must run before sendMessage.
     */
    public NewThinCommunitor() {
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * 由服务选择器创建一个连接
     *
     * @param selector 服务选择器
     * @param tc       底层通信类
     * @throws NetSignAgentException
     */
    public static void createThinCommunicator(NewServiceSelector selector, NewThinCommunitor tc)
            throws NetSignAgentException {
        NewNSService s = null;

        NetSignAgentException exception = null;
        // Takes servers in selector order, and the first one that connects ends the search.
        // Failures are logged, and the last one is rethrown once the selector runs out. An empty
        // selector gives -1006.
        while ((s = selector.nextService()) != null) {
            try {
                tc.setService(s);
                return;
            } catch (NetSignAgentException e) {
                e.printStackTrace(System.out);
                ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", e.toString(), "]."}, s);
                exception = e;
            }
        }

        if (exception != null)
            throw exception;

        throw new NetSignAgentException(-1006,
                "all service are inavailable");
    }

    public NewNSService getService() {
        return s;
    }

    public void setService(NewNSService s) throws NetSignAgentException {
        // Opens a new connection without closing the current one, so callers close it first.
        this.s = s;

        ConnectLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, s);
        openConnection();
    }

    private void setPassword(NSMessage msg, NewNSService s) {
        if (s instanceof NewNSPSService) {
            NewNSPSService pss = (NewNSPSService) s;
            msg.setApiPasswd(pss.getApiPasswd());
        }
    }

    /**
     * 发送消息
     *
     * @param msg 待发送消息
     * @return
     * @throws NetSignAgentException
     */
    public synchronized NSMessageOpt sendMessage(NSMessage msg)
            throws NetSignAgentException {
        // The test time is set before the attempt, so a failed send also counts as a test of the
        // server.
        s.setLastTestTime(System.currentTimeMillis());
        setPassword(msg, s);

        NSMessageOpt res = null;
        // *************************
        // * SEND MESSAGE TO SERVER
        // *************************
        try {

            conn.send(msg);
        } catch (SocketException skEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", skEx.toString(), "]."}, s);
            // Example: a "connection reset" message when sending gives -10061002; the same message
            // while reading gives -10062002.
            if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10061001, skEx.getMessage());
            } else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10061002, skEx.getMessage());
            } else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10061003, skEx.getMessage());
            } else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10061004, skEx.getMessage());
            } else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10061005, skEx.getMessage());
            } else {
                throw new NetSignAgentException(
                        -1003, skEx.getMessage());
            }
        } catch (SocketTimeoutException stEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", stEx.toString(), "]."}, s);
            // Timeouts map to code 006 in each phase: -10061006 for a send and -10062006 for a
            // read.
            throw new NetSignAgentException(
                    -10061006, stEx.getMessage());
        } catch (IOException ioEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -1003, ioEx.getMessage());
        } catch (Exception ex) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ex.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -1003, ex.getMessage());
        }

        // ************************
        // * READ RESPONSE
        // ************************
        try {
            // A reply of any other type fails the cast and ends up in the generic catch as -1004.
            res = (NSMessageOpt) (conn.recv());

        } catch (SocketException skEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", skEx.toString(), "]."}, s);
            if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10062001, skEx.getMessage());
            } else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10062002, skEx.getMessage());
            } else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10062003, skEx.getMessage());
            } else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10062004, skEx.getMessage());
            } else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException(
                        -10062005, skEx.getMessage());
            } else {
                throw new NetSignAgentException(
                        -1004, skEx.getMessage());
            }
        } catch (SocketTimeoutException stEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", stEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -10062006, stEx.getMessage());
        } catch (IOException ioEx) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", ioEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -1004, ioEx.getMessage());
        } catch (ClassNotFoundException clsEx) {
            // An unknown class in the reply leaves the service's status unchanged, because the
            // server did answer.
            throw new NetSignAgentException(
                    -1005, clsEx.getMessage());
        } catch (Exception ex) {
            s.setStatus(false);

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE", " caused by [", ex.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -1004, ex.getMessage());
        }

        res.getNotice();
        // Only a complete send and read marks the service available again.
        s.setStatus(true);
        return res;
    }

    /**
     * 打开连接
     *
     * @throws NetSignAgentException
     */
    public void openConnection() throws NetSignAgentException {
        // The count goes up before connecting, and every failure path below takes it back down, so
        // it counts only connections that opened.
        s.addConnCount();

        Socket socket;
        try {
            // init communication
            InetSocketAddress isa = new InetSocketAddress(s.getIp(), s.getPort());

            socket = new Socket();

            // The read timeout bounds each recv. TCP_NODELAY sends small messages without delay,
            // and linger 0 makes close reset the connection at once.
            socket.setSoTimeout(s.getReadTimeout());
            socket.setTcpNoDelay(true);
            socket.setSoLinger(true, 0);
            socket.connect(isa, s.getConnectTimeout());

            conn = new MultiCommunicator(socket);

            // A failed attempt leaves the previous socket and conn fields in place.
            this.socket = socket;

        } catch (BindException bindEx) {
            s.reduceConnCount();

            s.setLastTestTime(System.currentTimeMillis());
            s.setStatus(false);

            try {
                // conn still refers to the previous connection, if any; any error from closing it
                // is ignored.
                conn.close();
            } catch (Exception ex) {
            }

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", bindEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -10063001,
                    bindEx.getMessage());
        } catch (ConnectException cntEx) {
            s.reduceConnCount();

            s.setLastTestTime(System.currentTimeMillis());
            s.setStatus(false);

            try {
                conn.close();
            } catch (Exception ex) {
            }

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", cntEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -10063002, cntEx.getMessage());
        } catch (SocketTimeoutException stEx) {
            s.reduceConnCount();

            s.setLastTestTime(System.currentTimeMillis());
            s.setStatus(false);

            try {
                conn.close();
            } catch (Exception ex) {
            }

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", stEx.toString(), "]."}, s);
            throw new NetSignAgentException(
                    -10063003,
                    stEx.getMessage());

        } catch (Exception ioEx) {
            s.reduceConnCount();

            s.setLastTestTime(System.currentTimeMillis());
            s.setStatus(false);

            try {
                conn.close();
            } catch (Exception ex) {
            }

            ConnectLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE", " failed caused by [", ioEx.toString(), "]."}, s);

            // An unresolvable host gives -1000; any other connect failure gives -1001.
            if (ioEx instanceof UnknownHostException)
                throw new NetSignAgentException(
                        -1000, ioEx.getMessage());

            throw new NetSignAgentException(
                    -1001,
                    ioEx.getMessage());
        }

        ConnectLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", " successed."}, s);
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            // The count is reduced only while conn reports open, so closing twice does not
            // subtract twice; errors during close are ignored.
            if (!conn.isClosed())
                s.reduceConnCount();

            ConnectLogger.log(new String[]{"$TNAME", ": NetSignAgent disconnect from ", "$SERVICE", "."}, s);
            if (conn != null)
                conn.close();
        } catch (Exception e) {

        }
    }

}
