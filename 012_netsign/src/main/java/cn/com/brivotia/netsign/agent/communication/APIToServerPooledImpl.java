/*
 * Exchanges messages over connections borrowed from the shared ConnectionPool, and retries once on
 * a fresh socket when a borrowed connection fails with a non-timeout I/O error. sendAndRecv
 * borrows through getConnection, and on success close returns the connection to the pool's idle
 * list. On failure, the process helpers close the socket with reallyClose, call realeseConnection
 * so the pool's in-use count drops by one, and throw a coded NetSignAgentException. sendNew and
 * recvAgain carry out the single retry. Borrowing failures, including an interrupted wait for a
 * free slot, become -1002.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerPooledImpl extends APIToServer {
    /**
     * Any failure here happens before the pool counts a slot, so nothing needs releasing.
     */
    private Communicator getConnection() throws NetSignAgentException {
        Communicator comm = null;

        try{
            comm = ConnectionPool.getInstance().getConnection();
        }catch (IOException ioe){
            if(ioe instanceof UnknownHostException){
                //DebugWriter
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " Get connection failed, " +
                                    "the error code is " + -1000 +
                                    ", the error is " + ioe.getMessage());
                }
                //DebugWriter
                throw new NetSignAgentException(-1000, ioe.getMessage());
            }else{
                //DebugWriter
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " Get connection failed, " +
                                    "the error code is " + -1002 +
                                    ", the error is " + ioe.getMessage());
                }
                //DebugWriter
                throw new NetSignAgentException(-1002, ioe.getMessage());
            }
        }catch(InterruptedException ie){
            //DebugWriter
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(new Date() + " Get connection failed, " +
                                "the error code is " + -1002 +
                                ", the error is " + ie.getMessage());
            }
            //DebugWriter
            throw new NetSignAgentException(-1002, ie.getMessage());
        }
        return comm;
    }

    /**
     * Opens a socket directly through the pool, without waiting and without counting a slot; the
     * caller keeps using the slot of the connection this one replaces.
     */
    private Communicator newConnection() throws NetSignAgentException {
        Communicator comm = null;
        try{
            comm = ConnectionPool.getInstance().newConnection();
        }catch(IOException ioe){
            if(ioe instanceof UnknownHostException){
                //DebugWriter
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " New connection failed, " +
                                    "the error code is " + -1000 +
                                    ", the error is " + ioe.getMessage());
                }
                //DebugWriter
                throw new NetSignAgentException(-1000, ioe.getMessage());
            }else{
                //DebugWriter
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " New connection failed, " +
                                    "the error code is " + -1001 +
                                    ", the error is " + ioe.getMessage());
                }
                //DebugWriter
                throw new NetSignAgentException(-1001, ioe.getMessage());
            }

        }
        return comm;
    }

    /**
     * Opens a replacement connection and sends the message once on it. If opening fails, comm is
     * still null, so reallyClose does nothing and realeseConnection frees the slot the failed
     * borrowed connection held; the exception is then rethrown.
     */
    private Communicator sendNew(AbstractMessage clientMessage)
            throws NetSignAgentException {
        Communicator comm = null;
        try {
            comm = newConnection();
        } catch (NetSignAgentException nse) {
            reallyClose(comm);
            ConnectionPool.getInstance().realeseConnection();
            throw nse;
        }
        // A send failure on the replacement is final: the helpers close it, release the slot and
        // throw, with no further retry.
        try {
            comm.send(clientMessage);
        } catch (IOException ioe) {
            if (ioe instanceof InterruptedIOException) {
                processSocketInterrupted(ioe, comm);
            } else {
                processTransFailed(ioe, comm);
            }
        }

        return comm;
    }

    /**
     * Reads the reply on the replacement connection. Every failure path closes it, releases the
     * slot and throws, so the initial null is never returned.
     */
    private AbstractMessage recvAgain(Communicator comm)
            throws NetSignAgentException {
        AbstractMessage serverMessage = null;
        try {
            serverMessage = (AbstractMessage)comm.recv();
        } catch (IOException ioe) {
            if (ioe instanceof InterruptedIOException) {
                processSocketInterrupted(ioe, comm);
            } else {
                processTransFailed(ioe, comm);
            }
        } catch(ClassNotFoundException cnfe) {
            processClassNotFound(cnfe, comm);
        }
        return serverMessage;
    }

    /**
     * Closes the underlying socket without returning the connection to the idle list and without
     * changing the in-use count; callers release the slot separately.
     */
    private void reallyClose(Communicator comm){
        if (comm != null) {
            ConnectionPool.getInstance().closeConnection(comm);
        }
    }

    /**
     * Shared failure paths: each one logs, closes the socket, frees one slot and throws with its
     * code. The code is -1004 here, -1003 for other transfer errors and -1005 for a reply class
     * that cannot be resolved.
     */
    private void processSocketInterrupted(IOException ioe, Communicator comm)
            throws NetSignAgentException{
        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " Trans message failed, " +
                            "the error code is " + -1004 +
                            ", the error is " + ioe.getMessage());
        }
        //DebugWriter
        reallyClose(comm);
        ConnectionPool.getInstance().realeseConnection();
        //DebugWriter
        throw new NetSignAgentException(-1004, ioe.getMessage());
    }

    private void processTransFailed(IOException ioe, Communicator comm)
            throws NetSignAgentException {
        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                            "the error code is " + -1003 +
                            ", the error is " + ioe.getMessage());
        }
        //DebugWriter
        reallyClose(comm);
        ConnectionPool.getInstance().realeseConnection();
        //DebugWriter
        throw new NetSignAgentException(-1003, ioe.getMessage());
    }

    private void processClassNotFound(ClassNotFoundException cnfe,
                                      Communicator comm) throws NetSignAgentException {
        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                            "the error code is " + -1005 +
                            ", the error is " + cnfe.getMessage());
        }
        //DebugWriter
        reallyClose(comm);
        ConnectionPool.getInstance().realeseConnection();
        throw new NetSignAgentException(-1005, cnfe.getMessage());
    }


    public AbstractMessage sendAndRecv(AbstractMessage clientMessage)
            throws NetSignAgentException, ServerProcessException {
        Communicator comm = null;
        AbstractMessage serverMessage = null;

        // Kept outside the try block, so if borrowing fails no connection is held and the
        // exception propagates unchanged.
        comm = getConnection();

        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " Before Send message, " +
                            "the message content is " +
                            clientMessage.getString());

        }
        //DebugWriter
        try {
            // Send and receive share one try, so a failure in either step is handled the same way.
            comm.send(clientMessage);
            serverMessage = (AbstractMessage)comm.recv();
        } catch (IOException ioe) {
            // A timeout is not retried; it ends with -1004 after the socket is closed and the slot
            // freed.
            if(ioe instanceof InterruptedIOException){
                processSocketInterrupted(ioe, comm);
            }else{
                // The broken socket is closed but its slot is not released, because the
                // replacement from sendNew takes over that slot and close frees it later, once.
                // For example, with maxconn 2 and both slots in use, the count stays 2 during the
                // retry and drops to 1 after close.
                reallyClose(comm);
                comm = sendNew(clientMessage);
                serverMessage = recvAgain(comm);
            }
        } catch(ClassNotFoundException cne) {
            processClassNotFound(cne, comm);
        }

        // Reached only after a reply was received. close returns comm to the idle list and frees
        // its slot, whether comm is the borrowed connection or the replacement.
        close(comm);
        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " After recieve message, " +
                            "the message content is " +
                            serverMessage.getString());

        }
        //DebugWriter
        checkResult(serverMessage);
        return serverMessage;
    }

}
