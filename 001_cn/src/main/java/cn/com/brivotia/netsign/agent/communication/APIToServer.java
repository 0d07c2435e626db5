/*
 * Holds the static connection settings for reaching the signing server and chooses how requests
 * travel there. initConnections copies ip, port, timeout, pooled and maxconn from a Properties
 * object into static fields. getInstance then returns either a pooled sender or a
 * one-socket-per-call sender based on the pooled flag, so initConnections must run first. Both
 * senders share checkResult, which turns a negative server result into ServerProcessException, and
 * close, which releases a Communicator.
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

/**
 * 代理签接口与服务端通讯
 */
public abstract class APIToServer {

	// Agent与服务端通讯连接信息的key
	// IP
	/**
	 * 服务端ip的key
	 */
	public static final String SERVER_IP = "ip";

	// 端口
	/**
	 * 服务端端口的key
	 */
	public static final String SERVER_PORT = "port";

	// 最大等待时间
	/**
	 * 客户端连接到服务端之间等待的时间的key
	 */
	public static final String WAIT_TIMEOUT = "timeout";

	// 最大连接数
	/**
	 * 连接池客户端最大连接数的key
	 */
	public static final String MAX_CONN_NUMBER = "maxconn";

	/**
	 * 是否使用连接池的key
	 */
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

	/**
	 * 初始化配置参数
	 */
	public static void initConnections(Properties prop) throws NetSignAgentException {
		if (prop.containsKey(SERVER_IP)) {
			host = prop.getProperty(SERVER_IP);
		}

		// A missing pooled key gives new Boolean(null), which is false, so pooling is off unless
		// the value reads "true" in any letter case. The field's default of true only holds before
		// this method runs.
		pooled = new Boolean(prop.getProperty(IS_POOLED)).booleanValue();
		try {
			if (prop.containsKey(SERVER_PORT)) {
				port = Integer.parseInt(prop.getProperty(SERVER_PORT));
			}
		}
		catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid ServerPort value: "
					+ prop.getProperty(SERVER_PORT));
		}

		try {
			if (prop.containsKey(WAIT_TIMEOUT)) {
				timeout = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
			}
		}
		catch (NumberFormatException numEx) {
			throw new NetSignAgentException("Invalid Timeout value: "
					+ prop.getProperty(WAIT_TIMEOUT));
		}

		// maxconn is read only when pooling is on; otherwise maxConnections keeps its previous
		// value, 50 on first use.
		if (isPooled()) {
			try {
				if (prop.containsKey(MAX_CONN_NUMBER)) {
					maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
				}
			}
			catch (NumberFormatException numEx) {
				throw new NetSignAgentException("Invalid MaxConnection number: "
						+ prop.getProperty(MAX_CONN_NUMBER));
			}
		}
	}

	/**
	 * 取得实例
	 */
	public static APIToServer getInstance() {
		if (isPooled()) {
			return new APIToServerPooledImpl();
		}
		else {
			return new APIToServerNonePoolImpl();
		}
	}

	/**
	 * 发送、接受信息
	 */
	public abstract AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException,
			ServerProcessException;

	/**
	 * Only a negative result code counts as failure; zero and positive codes pass. The code and
	 * message are logged when a debug writer is set, then carried in the exception.
	 */
	void checkResult(AbstractMessage res) throws ServerProcessException {
		if (res.getResult() < 0) {
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new StringBuffer().append(new Date()).append(
								" Server process failed, ").append("the error code is ").append(
								res.getResult()).append(", the error is ").append(
								res.getErrMsg()).toString());
			}
			throw new ServerProcessException(res.getResult(), res.getErrMsg());
		}
	}

	/**
	 * For a pooled connection, close returns it to the free list rather than shutting the socket.
	 * An IOException here is printed, not thrown, so it cannot replace an exception already
	 * leaving the caller's try block.
	 */
	void close(Communicator comm) {
		if (comm != null) {
			try {
				comm.close();
			}
			catch (IOException eio) {
				eio.printStackTrace();
			}
		}
	}
}
