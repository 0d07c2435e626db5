/*
 * Sends one message per call over a socket opened just for that call and closed afterwards,
 * whatever the outcome. getConnection opens the socket with the shared host, port and timeout.
 * sendAndRecv sends, reads one reply, closes, logs and then passes the reply to checkResult.
 * Failures become NetSignAgentException codes: -1000 for an unknown host, -1001 for other connect
 * errors, -1003 for transfer errors, -1004 for interrupted or timed-out transfers and -1005 for a
 * reply class that cannot be resolved.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerNonePoolImpl extends APIToServer {

    private Communicator getConnection() throws NetSignAgentException {
        Communicator comm = null;
        Socket socket = null;

        try{
            socket = new Socket(APIToServer.getHost(),APIToServer.getPort());
            // A timeout of 0 lets reads block without limit. A positive value makes a stalled read
            // fail with an InterruptedIOException subclass, which sendAndRecv reports as -1004.
            socket.setSoTimeout(APIToServer.getTimeout());
            // Disables Nagle's algorithm so a small request goes out at once rather than being
            // held for coalescing.
            socket.setTcpNoDelay(true);
            comm = new ObjectCommunicator(socket);
        }catch(IOException ioe){
            // An unresolvable host name is told apart from other connect errors, such as a refused
            // port, giving -1000 versus -1001.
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
                throw new NetSignAgentException(-1001,ioe.getMessage());

            }
        }
        return comm;

    }


    /**
     * Returns the reply only after checkResult has accepted it. A reply with a negative result
     * code surfaces as ServerProcessException even though the transfer itself succeeded.
     */
    public AbstractMessage sendAndRecv(AbstractMessage clientMessage)
            throws NetSignAgentException, ServerProcessException {
        Communicator comm = null;
        AbstractMessage serverMessage = null;
        try {
            comm = getConnection();
            //DebugWriter
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(new Date() + " Before Send message, " +
                                "the message content is " +
                                clientMessage.getString());

            }
            //DebugWriter
            try {
                comm.send(clientMessage);
            } catch (IOException e) {
                // SocketTimeoutException extends InterruptedIOException, so a send that exceeds
                // the socket timeout lands here as -1004 rather than -1003.
                if(e instanceof InterruptedIOException){
                    //DebugWriter
                    if (NetSignAgent.getDebugWriter() != null) {
                        NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                                        "the error code is " + -1004 +
                                        ", the error is " + e.getMessage());
                    }
                    //DebugWriter
                    throw new NetSignAgentException(-1004, e.getMessage());
                }else{
                    //DebugWriter
                    if (NetSignAgent.getDebugWriter() != null) {
                        NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                                        "the error code is " + -1003 +
                                        ", the error is " + e.getMessage());
                    }
                    //DebugWriter
                    throw new NetSignAgentException(-1003, e.getMessage());
                }

            }
            try {
                // recv can also fail with ClassNotFoundException when the reply's type cannot be
                // resolved; that case is mapped to -1005 below.
                serverMessage = (AbstractMessage)comm.recv();
            } catch (IOException e) {
                if(e instanceof InterruptedIOException){
                    //DebugWriter
                    if (NetSignAgent.getDebugWriter() != null) {
                        NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                                        "the error code is " + -1004 +
                                        ", the error is " + e.getMessage());
                    }
                    //DebugWriter
                    throw new NetSignAgentException(-1004, e.getMessage());
                }else{
                    //DebugWriter
                    if (NetSignAgent.getDebugWriter() != null) {
                        NetSignAgent.getDebugWriter().println(new Date() + " Transfer message failed, " +
                                        "the error code is " + -1003 +
                                        ", the error is " + e.getMessage());
                    }
                    //DebugWriter
                    throw new NetSignAgentException(-1003, e.getMessage());
                }

            } catch (ClassNotFoundException cnfe) {
                //DebugWriter
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " Recieve message failed, " +
                                    "the error code is " + -1005 +
                                    ", the error is " + cnfe.getMessage());
                }
                //DebugWriter
                throw new NetSignAgentException(-1005, cnfe.getMessage());
            }

        } finally {
            // Runs on both success and exception, so the per-call socket is closed before any
            // error leaves. If getConnection failed, comm is still null, which close ignores.
            close(comm);
        }
        //DebugWriter
        if (NetSignAgent.getDebugWriter() != null) {
            // Logging and the result check happen after the socket is closed and use only the
            // message already received.
            NetSignAgent.getDebugWriter().println(new Date() + " After recieve message, " +
                            "the message content is " +
                            serverMessage.getString());

        }
        //DebugWriter
        checkResult(serverMessage);
        return serverMessage;
    }



}
