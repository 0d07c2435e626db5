/*
 * Holds the process-wide connection settings in static fields and picks the transport.
 * initConnections must run first: it copies host, port, read timeout, connect timeout, the pooled
 * flag and, only when pooled, the connection cap from a Properties object. getInstance then
 * returns the pooled or per-request implementation according to that flag. Both subclasses share
 * checkResult, which turns negative server result codes into exceptions, and close, which releases
 * a communicator quietly.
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

	public final static String SERVER_IP = "ip";
	public final static String SERVER_PORT = "port";
	public final static String WAIT_TIMEOUT = "timeout";
	public final static String CONNECT_TIMEOUT = "connecttimeout";

	public final static String MAX_CONN_NUMBER = "maxconn";

	public final static String IS_POOLED = "pooled";

	static String getHost() {
		return host;
	}

	static int getPort() {
		return port;
	}

	@SuppressWarnings("unused")
	private static Properties connItem = null;

	private static String host = null;
	private static int port = 0;

	/**
	 * Read timeout in milliseconds; it stays 0 until configured, and a socket treats 0 as waiting
	 * forever.
	 */
	public static int timeout = 0;
	
	/**
	 * time out of api connect to server
	 */
	private static int connectTimeout = 0;

	/**
	 * The default cap of 50 stays unless pooling is on and maxconn is given.
	 */
	private static int maxConnections = 50;

	private static boolean pooled = true;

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

	public static void initConnections(Properties prop) throws NetSignAgentException {
		// Keys absent from prop leave the previous static value in place, so a second call only
		// overrides the settings it names.
		if (prop.containsKey(SERVER_IP)) {
			host = prop.getProperty(SERVER_IP);
		}
		// Unlike the other keys this one is always read: any value other than "true" in any case,
		// including a missing key, sets pooled to false and overrides the default of true.
		pooled = new Boolean(prop.getProperty(IS_POOLED)).booleanValue();

		try {
			if (prop.containsKey(SERVER_PORT)) {
				port = Integer.parseInt(prop.getProperty(SERVER_PORT));
			}
		} catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid ServerPort value: " + prop.getProperty(SERVER_PORT));
		}
		try {
			if (prop.containsKey(WAIT_TIMEOUT)) {
				timeout = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
			}
		} catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid Timeout value: " + prop.getProperty(WAIT_TIMEOUT));
		}
		
		try {
			if (prop.containsKey(CONNECT_TIMEOUT)) {
				connectTimeout = Integer.parseInt(prop.getProperty(CONNECT_TIMEOUT));
			}
			
		} catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid Connect Timeout value: " + prop.getProperty(CONNECT_TIMEOUT));
		}

		if (isPooled()) {
			try {
				if (prop.containsKey(MAX_CONN_NUMBER)) {
					maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
				}
			} catch (NumberFormatException numEx) {
				throw new NetSignAgentException("Invalid MaxConnection number: " + prop.getProperty(MAX_CONN_NUMBER));
			}
		}
	}

	/**
	 * A new instance is built on every call, and the choice follows the pooled flag at that
	 * moment.
	 */
	public static APIToServer getInstance() {
		if (isPooled()) {
			return new APIToServerPooledImpl();
		} else {
			return new APIToServerNonePoolImpl();
		}

	}

	abstract public AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException,
			ServerProcessException;

	abstract public AbstractMessage sendAndRecv(AbstractMessage req, ConnectionPool.PoolCommunicator comm)
			throws NetSignAgentException, ServerProcessException;

	/**
	 * Zero and positive results pass. A negative result is printed to the debug writer when one is
	 * set, then thrown with the server's code and message.
	 */
	void checkResult(AbstractMessage res) throws ServerProcessException {
		if (res.getResult() < 0) {
			if(NetSignAgent.getDebugWriter() != null){
				NetSignAgent.getDebugWriter().println(
						new Date() + " Server process failed, the error code is " + res.getResult()
								+ ", the error is " + res.getErrMsg());
			}
			throw new ServerProcessException(res.getResult(), res.getErrMsg());
		}
	}

	/**
	 * Accepts null so finally blocks can call it even when connecting failed; an IOException from
	 * closing is only logged.
	 */
	void close(Communicator comm) {
		if (comm != null) {
			try {
				comm.close();
			} catch (IOException eio) {
				ConsoleLogger.logException(eio);
			}
		}

	}

}
