/*
 * Sends messages over connections borrowed from the shared ConnectionPool and retries once on a
 * fresh connection when a send or receive fails with an I/O error. sendAndRecv(query) borrows a
 * connection and delegates to sendAndRecv(query, comm), which may swap in a new connection
 * obtained through sendNew. A failed connection is really closed, and a replacement is disposed of
 * in the inner finally. Errors map to the same NetSignAgentException codes as the non-pooled
 * transport, with -1002 for a failed borrow.
 */
package cn.com.brivotia.netsign.agent.communication;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

class APIToServerPooledImpl extends APIToServer {

  APIToServerPooledImpl() {
  }

  /**
   * An InterruptedException from the pool and any I/O error other than an unknown host both yield
   * code -1002, while an unknown host yields -1000.
   */
  private ConnectionPool.PoolCommunicator getConnection() throws
      NetSignAgentException {

    try {
      return (ConnectionPool.getInstance().getConnection());
    } catch (IOException ioEx) {
      ConsoleLogger.logException(ioEx);

      if (ioEx instanceof UnknownHostException) {
        NetSignAgentUtil.debug( (new Date()) +
                               " Get connection failed, the error code is " +
                               -1000 +
                               ", the error is " + ioEx.getMessage(), null);
        throw new NetSignAgentException(-1000,
                                        ioEx.getMessage());

      }
      NetSignAgentUtil.debug( (new Date()) +
                             " Get connection failed, the error code is " +
                             -1002 +
                             ", the error is " + ioEx.getMessage(), null);

      throw new NetSignAgentException(-1002,
                                      ioEx.getMessage());

    } catch (InterruptedException interEx) {
      NetSignAgentUtil.debug( (new Date()) +
                             " Get connection failed, the error code is " +
                             -1002 +
                             ", the error is " + interEx.getMessage(), null);

      throw new NetSignAgentException(-1002,
                                      interEx.getMessage());

    }
  }

  /**
   * Asks the pool for a new connection rather than a borrowed one, so connect errors use -1001
   * like the non-pooled transport, not the -1002 of a failed borrow.
   */
  private ConnectionPool.PoolCommunicator newConnection() throws
      NetSignAgentException {

    try {

      return (ConnectionPool.getInstance().newConnection());
    } catch (IOException ioEx) {

      ConsoleLogger.logException(ioEx);
      if (ioEx instanceof UnknownHostException) {
        NetSignAgentUtil.debug( (new Date()) +
                               " New connection failed, the error code is " +
                               -1000 +
                               ", the error is " + ioEx.getMessage(), null);
        throw new NetSignAgentException(-1000,
                                        ioEx.getMessage());
      }

      NetSignAgentUtil.debug( (new Date()) +
                             " New connection failed, the error code is " +
                             -1001 +
                             ", the error is " + ioEx.getMessage(), null);

      throw new NetSignAgentException(-1001,
                                      ioEx.getMessage());
    }
  }

  /**
   * On a failed send the new connection is really closed before the throw, so a caller only ever
   * gets back a connection that has already sent the query.
   */
  private ConnectionPool.PoolCommunicator sendNew(AbstractMessage query) throws
      NetSignAgentException {

    ConnectionPool.PoolCommunicator comm = newConnection();
    try {
      comm.send(query);
    } catch (IOException ioEx) {
      comm.realyClose();
      NetSignAgentUtil.debug( (new Date()) + " Send message failed, the error code is " + -1003 + ", the error is " + ioEx.getMessage(), null);
      throw new NetSignAgentException(-1003,
                                      ioEx.getMessage());

    }

    return comm;
  }

  /**
   * Used only for the retry read; an I/O error here is final and becomes -1004.
   */
  private AbstractMessage recv(ConnectionPool.PoolCommunicator comm) throws
      NetSignAgentException {

    try {
      return ( (AbstractMessage) comm.recv());
    } catch (IOException ioEx) {
      ConsoleLogger.logException(ioEx);
      NetSignAgentUtil.debug( (new Date()) +
                             " Recieve message failed, the error code is " +
                             -1004 + ", the error is " +
                             ioEx.getMessage(), null);
      throw new NetSignAgentException(-1004,
                                      ioEx.getMessage());
    } catch (java.lang.ClassNotFoundException clsEx) {
      NetSignAgentUtil.debug( (new Date()) +
                             " Recieve message failed, the error code is " +
                             -1005 + ", the error is " +
                             clsEx.getMessage(), null);
      throw new NetSignAgentException(-1005,
                                      clsEx.getMessage());
    }
  }

  public AbstractMessage sendAndRecv(AbstractMessage query) throws
      NetSignAgentException, ServerProcessException {
    ConnectionPool.PoolCommunicator comm = null;
    AbstractMessage res = null;

    try {

      comm = getConnection();
      // A null from the pool is reported as code -1002 here, so the finally block only ever deals
      // with a real connection.
      if (comm == null) {
        throw new NetSignAgentException(-1002,

                                        "Connection is null whitch created from the pool");
      }

      return sendAndRecv(query, comm);

    } finally {
      try {
        if (comm != null && !comm.isClosed()) {
          // Runs on every path, so the borrowed connection is handed back unless a failure really
          // closed it; one that replaced it after a retry is handled inside the call.
          comm.close();
        }
      } catch (Exception e) {
        ConsoleLogger.logException(e);
      }
    }
  }

  public AbstractMessage sendAndRecv(AbstractMessage query,
                                     ConnectionPool.PoolCommunicator comm) throws
      NetSignAgentException, ServerProcessException {
    AbstractMessage res = null;
    // Kept so the finally can tell whether a retry replaced the caller's connection.
    ConnectionPool.PoolCommunicator borrowed = comm;
    try {

    NetSignAgentUtil.debug("Before Send message, the message content is ",
                           query);

    // A failed send or receive is retried once on a fresh connection
    try {
      comm.send(query);
    } catch (IOException ioEx1) {
      NetSignAgentUtil.debug( (new Date()) +
                             " Send message failed, it may be cause the socket closed, we'll try it again.",
                             null);
      // The failed connection is really closed rather than returned to the pool. If the resend
      // also fails, sendNew throws -1003 and no further retry happens.
      comm.realyClose();
      comm = sendNew(query);
    }

    try {
      // If the send already switched connections, a read failure still triggers another fresh
      // connection, so a single call can open up to two new connections.
      res = (AbstractMessage) comm.recv();
    } catch (IOException ioEx3) {
      NetSignAgentUtil.debug( (new Date()) +
                             " Recieve message failed, it may be cause the socket closed, we'll try it again.",
                             null);
      comm.realyClose();
      comm = sendNew(query);
      res = recv(comm);

    } catch (java.lang.ClassNotFoundException clsEx) {

      NetSignAgentUtil.debug( (new Date()) +
                             " Recieve message failed, the error code is " +
                             -1005 + ", the error is " +
                             clsEx.getMessage(), null);
      throw new NetSignAgentException(-1005,
                                      clsEx.getMessage());
    }

    NetSignAgentUtil.debug("After recieve message, the message content is ",
                           res);
    // checkResult runs inside the try and after res is set, so on a server error the finally still
    // sees a non-null res and returns a replacement connection to the pool.
    checkResult(res);
    return res;
    } finally {
      if (comm != borrowed) {
        try {
          // The replacement goes back to the pool only after a full exchange.
          if (res != null) comm.close(); else comm.realyClose();
        } catch (Exception e) {
          ConsoleLogger.logException(e);
        }
      }
    }
  }

}
