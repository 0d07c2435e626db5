/*
 * Keeps one TCP connection from the agent to a selected NetSign service and exchanges request and
 * reply messages over it. Opening builds a socket from the service's address and timeout, wraps it
 * in a MultiCommunicator, and keeps the service's connection count and up/down status in step;
 * each failed open undoes its count increase. sendMessage writes one message and reads one reply
 * under the object lock, turning socket failures into NetSignAgentException codes that show
 * whether sending, receiving or connecting failed. A service must be set through the constructor,
 * setService or createThinCommunicator before sendMessage; reset clears both fields so the
 * instance can take a new service.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.logger.ConnectionLogger;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.agent.service.ServiceSelector;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ThinCommunicator implements AgentCommunitor {

    private NSService service;
    private Communicator conn;
    /**
     * The five message constants are compared, ignoring case, with the whole SocketException
     * message; only an exact match selects a specific error code.
     */
    public static final String SOCKET_CLOSED = "Socket is closed";
    public static final String CONNECTION_RESET = "Connection reset";
    public static final String SOCKET_WRITE_ERROR = "Connect reset by peer:Socket write error";
    public static final String SOCKET_BROKEN_PIPE = "Broken pipe";
    public static final String TOO_MANY_OPEN_FILE = "Too many open files";

    /**
     * Connects at construction; a first failure is retried once after 100 ms, and only the second
     * failure's exception reaches the caller. By then the first attempt has already lowered its
     * count increase and marked the service down.
     */
    public ThinCommunicator(NSService service) throws NetSignAgentException {
        this.service = service;
        ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, service);

        // retry once after a short pause
        try {
            this.openConnection();
        } catch (Exception ioe) {
            try {
                // sleep is static and pauses the current thread; an InterruptedException here is
                // ignored and the retry still runs.
                Thread.currentThread().sleep(100);
            } catch (Exception e) {}
            this.openConnection();
        }
    }

    /**
     * Leaves service and conn null, so setService or createThinCommunicator has to run before
     * sendMessage.
     */
    public ThinCommunicator() {

    }

    /**
     * Takes the next service from the selector and connects the given instance to it through
     * setService, including its single retry. When the selector returns null, no connection is
     * tried and code -1006 is thrown.
     */
    public static void createThinCommunicator(ServiceSelector ns, ThinCommunicator tc) throws
            NetSignAgentException {
        NSService service;
        if ( (service = ns.nextService()) != null) {
            try {
                tc.setService(service);
            } catch (NetSignAgentException e) {
                // The failure is printed to standard output, force-logged with the service, then
                // rethrown unchanged.
                e.printStackTrace(System.out);
                ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                          " failed caused by [", e.toString(), "]."}, service);
                throw e;
            }
        } else {
            throw new NetSignAgentException( -1006, "all service are unavailable");
        }
    }

    public NSService getService() {
        return this.service;
    }

    /**
     * Stores the new service first so the log line and openConnection both use it, then connects
     * with the same one-retry rule as the constructor.
     */
    public void setService(NSService service) throws NetSignAgentException {
        this.service = service;
        ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", "."}, service);

        // retry once after a short pause
        try {
            this.openConnection();
        } catch (Exception e) {
            try {
                Thread.currentThread().sleep(100);
            } catch (Exception e1) {}
            this.openConnection();
        }
    }

    /**
     * Only an NSPSService carries an API password; messages for other services are sent as given.
     */
    private void setPassword(NSMessage msg, NSService service) {
        if (service instanceof NSPSService) {
            NSPSService pss = (NSPSService) service;
            msg.setApiPasswd(pss.getApiPasswd());
        }
    }

    /**
     * The lock keeps one caller's send and receive back to back on the shared conn, so another
     * thread cannot read this caller's reply. A complete exchange marks the service up; every
     * failure except ClassNotFoundException marks it down and force-logs it.
     */
    public synchronized NSMessageOpt sendMessage(NSMessage msg) throws NetSignAgentException {
        this.service.setLastTestTime(System.currentTimeMillis());
        setPassword(msg, service);
        NSMessageOpt res = null;

        try {
            conn.send(msg);
        } catch (SocketException skEx) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", skEx.toString(), "]."}, service);

            // Send-side codes run -10061001 to -10061005 in constant order, else -1003; for
            // example "connection RESET" matches and gives -10061002, while "Connection reset by
            // peer" does not and gives -1003.
            if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10061001, skEx.getMessage());
            } else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10061002, skEx.getMessage());
            } else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10061003, skEx.getMessage());
            } else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10061004, skEx.getMessage());
            } else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10061005, skEx.getMessage());
            } else {
                throw new NetSignAgentException( -1003, skEx.getMessage());
            }
        } catch (SocketTimeoutException stEx) {
            // SocketTimeoutException is not a SocketException, so the catch above does not take
            // it; a send timeout gets -10061006.
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", stEx.toString(), "]."}, service);
            throw new NetSignAgentException( -10061006, stEx.getMessage());
        } catch (IOException ioEx) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", ioEx.toString(), "]."}, service);
            throw new NetSignAgentException( -1003, ioEx.getMessage());
        } catch (Exception ex) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", ex.toString(), "]."}, service);
            throw new NetSignAgentException( -1003, ex.getMessage());
        }

        try {
            // Receive-side codes mirror the send side with the -10062 prefix and -1004 as
            // fallback; a reply of another type fails the cast and is caught by the last clause as
            // -1004.
            res = (NSMessageOpt) conn.recv();
        } catch (SocketException skEx) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE",
                                      " caused by [", skEx.toString(), "]."}, service);

            if (SOCKET_CLOSED.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10062001, skEx.getMessage());
            } else if (CONNECTION_RESET.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10062002, skEx.getMessage());
            } else if (SOCKET_WRITE_ERROR.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10062003, skEx.getMessage());
            } else if (SOCKET_BROKEN_PIPE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10062004, skEx.getMessage());
            } else if (TOO_MANY_OPEN_FILE.equalsIgnoreCase(skEx.getMessage())) {
                throw new NetSignAgentException( -10062005, skEx.getMessage());
            } else {
                throw new NetSignAgentException( -1004, skEx.getMessage());
            }
        } catch (SocketTimeoutException stEx) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE",
                                      " caused by [", stEx.toString(), "]."}, service);
            throw new NetSignAgentException( -10062006, stEx.getMessage());
        } catch (IOException ioEx) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE",
                                      " caused by [", ioEx.toString(), "]."}, service);
            throw new NetSignAgentException( -1004, ioEx.getMessage());
        } catch (ClassNotFoundException clsEx) {
            // A reply whose class cannot be loaded gives -1005 without logging, and the service
            // status is left unchanged.
            throw new NetSignAgentException( -1005, clsEx.getMessage());
        } catch (Exception ex) {
            service.setStatus(false);
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent receive message failed from ", "$SERVICE",
                                      " caused by [", ex.toString(), "]."}, service);
            throw new NetSignAgentException( -1004, ex.getMessage());
        }

        res.getNotice();
        // Setting the status here marks a service that an earlier failure had marked down as up
        // again.
        service.setStatus(true);
        return res;

    }

    public void openConnection() throws NetSignAgentException {
        // The count rises before connecting; every catch below lowers it again, so only a
        // successful open leaves it raised, and close lowers it once.
        service.addConnCount();
        Socket socket = null;
        try {
            InetSocketAddress isa = new InetSocketAddress(service.getIp(), service.getPort());

            socket = new Socket();

            // The same service timeout bounds both connect and every later read; a recv that waits
            // longer throws SocketTimeoutException, reported as -10062006.
            socket.setSoTimeout(service.getTimeout());
            socket.setTcpNoDelay(true);
            // Linger on with zero seconds makes close reset the connection at once and drop unsent
            // data rather than shut down normally.
            socket.setSoLinger(true, 0);
            socket.connect(isa, service.getTimeout());
            socket.setSendBufferSize(1048576); // 1M
            socket.setReceiveBufferSize(1048576); // 1M

            // conn is replaced only after the connect succeeded.
            conn = new MultiCommunicator(socket);
            service.setStatus(true);
            ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent connecting to ", "$SERVICE", " success."},
                                 service);

        } catch (BindException bindEx) {
            // Connect-side codes: bind failure -10063001, refused -10063002, timeout -10063003;
            // BindException and ConnectException are SocketException subclasses, so they must be
            // caught before the general clause.
            closeSocketQuietly(socket);
            service.reduceConnCount();
            service.setLastTestTime(System.currentTimeMillis());
            service.setStatus(false);
            try {
                // Closes the communicator left from an earlier open; when conn is still null the
                // exception is ignored.
                this.conn.close();
            } catch (Exception e) {

            }
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", bindEx.toString(), "]."}, service);
            throw new NetSignAgentException( -10063001, bindEx.getMessage());
        } catch (ConnectException cntEx) {
            closeSocketQuietly(socket);
            service.reduceConnCount();
            service.setLastTestTime(System.currentTimeMillis());
            service.setStatus(false);
            try {
                this.conn.close();
            } catch (Exception e) {

            }
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", cntEx.toString(), "]."}, service);
            throw new NetSignAgentException( -10063002, cntEx.getMessage());
        } catch (SocketTimeoutException stEx) {
            closeSocketQuietly(socket);
            service.reduceConnCount();
            service.setLastTestTime(System.currentTimeMillis());
            service.setStatus(false);
            try {
                this.conn.close();
            } catch (Exception e) {

            }
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", stEx.toString(), "]."}, service);
            throw new NetSignAgentException( -10063003, stEx.getMessage());
        } catch (Exception e) {
            closeSocketQuietly(socket);
            service.reduceConnCount();
            service.setLastTestTime(System.currentTimeMillis());
            service.setStatus(false);
            try {
                this.conn.close();
            } catch (Exception ec) {

            }
            ConnectionLogger.logForce(new String[]{"$TNAME", ": NetSignAgent connect to ", "$SERVICE",
                                      " failed caused by [", e.toString(), "]."}, service);
            // UnknownHostException gives -1000 and any other failure -1001.
            if (e instanceof UnknownHostException) {
                throw new NetSignAgentException( -1000, e.getMessage());
            } else {
                throw new NetSignAgentException( -1001, e.getMessage());
            }
        }
    }

    /**
     * socket is null when the failure came before the Socket was created; close errors are ignored
     * so the original failure is the one reported.
     */
    private void closeSocketQuietly(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * The count is lowered only while conn is still open, so a second close does not lower it
     * again; every exception here is swallowed.
     */
    public void close() {
        try {
            if (!conn.isClosed()) {
                this.service.reduceConnCount();
            }
            ConnectionLogger.log(new String[]{"$TNAME", ": NetSignAgent disconnect from ", "$SERVICE", "."}, service);
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * After reset both fields are null, and setService must be called before the instance is used
     * again.
     */
    public void reset() {
        close();
        this.service = null;
        this.conn = null;
    }
}
