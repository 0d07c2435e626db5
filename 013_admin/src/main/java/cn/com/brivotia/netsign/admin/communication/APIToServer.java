/*
 * Sends admin messages to the server over a new socket connection per call, then closes that
 * connection, optionally reading one reply first. Both public entry points run the private helpers
 * in a fixed order: connect, send, receive and check the result. Each helper turns I/O failures
 * into an AdminAPIException that carries an AdminErrorRes code. The server address comes from
 * AdminConfigRes, so its configured value applies only after initialize has run. A reply whose
 * result is negative becomes a ServerProcessException.
 */
package cn.com.brivotia.netsign.admin.communication;

import cn.com.brivotia.netsign.admin.exception.AdminAPIException;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.admin.resource.AdminErrorRes;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class APIToServer {

    private static Communicator newConnection(int port) throws AdminAPIException {
        Communicator comm;
        try {
            Socket aSocket = new Socket(AdminConfigRes.getServerIP(), port);
            // A timeout of 0 lets reads block without limit until the server answers or the socket
            // closes.
            aSocket.setSoTimeout(0);            
            comm = new ObjectCommunicator(aSocket);
        } catch (IOException ioEx) {
            // UnknownHostException is itself an IOException, so it is tested first to report an
            // unresolvable address (-1000) apart from other connect failures (-1001).
            if (ioEx instanceof UnknownHostException) {
                throw new AdminAPIException(AdminErrorRes.INVALID_SERVER_IP, ioEx.getMessage());
            } else {
                throw new AdminAPIException(AdminErrorRes.NEW_CONNECTION_ERROR, ioEx.getMessage());
            }
        }
        return comm;
    }

    private static void send(AbstractMessage req, Communicator comm) throws AdminAPIException {
        try {
            comm.send(req);
        } catch (IOException ioEx) {
            throw new AdminAPIException(AdminErrorRes.SEND_MSG_ERROR, ioEx.getMessage());
        }
    }
    
    private static AbstractMessage recv(Communicator comm) throws AdminAPIException {
        AbstractMessage msg;
        try {
            msg = comm.recv(); 
        } catch (IOException ioEx) {
            throw new AdminAPIException(AdminErrorRes.RECV_MSG_ERROR, ioEx.getMessage());
        } catch (ClassNotFoundException clsEx) {
            // Raised when the received object's class cannot be loaded on this side, reported as
            // -1005 rather than as a read failure.
            throw new AdminAPIException(AdminErrorRes.INVALID_MSG_CLASS, clsEx.getMessage());
        }
        return msg;
    }
    
    private static void checkResult(AbstractMessage res) throws ServerProcessException {
        // Only negative results count as failure; zero and positive pass, so a result of -5 raises
        // ServerProcessException with code -5.
        if (res.getResult() < 0) throw new ServerProcessException(res.getResult(), res.getErrMsg());
    }
    
    private static void close(Communicator comm) {
        // comm is null when newConnection threw, which lets the finally blocks call this
        // unconditionally; a close failure is only logged so it cannot replace the exception
        // already in flight.
        if (comm!= null)
            try {
                comm.close();
            } catch (IOException eio) {
                ConsoleLogger.logException(eio);
            }
    }
    
    public static void send(AbstractMessage req, int port) throws AdminAPIException {
        Communicator comm = null;
        try {
            comm = newConnection(port);
            send(req, comm);
        } finally {
            close(comm);
        }        
    }
    
    public static AbstractMessage sendAndRecv(AbstractMessage req, int port) throws AdminAPIException, ServerProcessException {
        Communicator comm = null;
        try {
            comm = newConnection(port);
            send(req, comm);
            
            AbstractMessage res = recv(comm);
            // Runs inside the try, so the connection is still closed when the result check throws.
            checkResult(res);
            
            return res;
        } finally {
            close(comm);
        }        
    }
}
