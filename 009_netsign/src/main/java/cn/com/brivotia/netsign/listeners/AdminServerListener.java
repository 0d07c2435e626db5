/*
 * Listens on the configured admin address and port and starts a new AdminConnectionHandler thread
 * for each accepted connection. The constructor binds the socket, run() accepts until the socket
 * is closed or the thread is interrupted, and shutdown() closes the socket, which is what ends
 * run(). Connection threads are not tracked, so the thread count is always reported as zero and
 * reload does nothing.
 */
package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.channels.BasicChannel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.config.SystemInfoImpl;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.manager.LogManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * <b>服务网管接口服务程序</b>
 * <p>
 * 这个类通过socket接口接收网管传过来的请求，每个连接交给一个新的AdminConnectionHandler处理。
 * </p>
 * 
 */
public class AdminServerListener extends AbstractListener
{

	private static AdminConnectionHandler acHandler = new AdminConnectionHandler();

	private static ObjectCommunicator oc = new ObjectCommunicator();

	private static SystemInfoImpl sii = new SystemInfoImpl(0);

	private static BarCodeParameters bcp = new BarCodeParameters();

	private ServerSocket serverSocket = null;

	/**
	 * 获得本机ip地址.
	 */
	private String getIP()
	{
		return ConfigManager.getAdmin().getIp();
	}

	/**
	 * 获得端口
	 */
	private int getPort()
	{
		return ConfigManager.getAdmin().getPort();
	}

	/**
	 * 统计当前listener正在处理的线程数
	 */
	public int countCurrentThreads()
	{
		return 0;
	}

	/**
	 * 获得超时时间
	 */
	private int getTimeout()
	{
		return ConfigManager.getAdmin().getTimeout();
	}

	/**
	 * 创建并绑定管理端口
	 */
	public AdminServerListener() throws ChannelException
	{
		try
		{
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			// The accept timeout makes accept() return at least once a minute, so run() rechecks
			// the interrupt flag even with no traffic; the timeout goes to the logged-error
			// branch.
			serverSocket.setSoTimeout(60000); // one minute
			String ip = getIP();
			// A null or blank configured ip binds every local address; otherwise the trimmed ip is
			// used, with a backlog of 100 pending connections.
			InetSocketAddress socketAddress = (ip == null || ip.trim().length() == 0)
					? new InetSocketAddress(getPort())
					: new InetSocketAddress(ip.trim(), getPort());
			serverSocket.bind(socketAddress, 100);
		}
		catch (Exception e)
		{
			throw new ChannelException(e);
		}
	}

	/**
	 * 程序执行点
	 */
	public void run()
	{
		// 接收连接，每个socket交给一个新的AdminConnectionHandler线程处理
		while (!Thread.interrupted())
		{
			Socket socket = null;
			try
			{
				socket = serverSocket.accept();
			}
			catch (IOException ioEx)
			{
				// Closing the socket from shutdown() surfaces here as "socket closed" and ends the
				// loop; any other accept error, including the minute timeout, is logged and
				// retried.
				if(ioEx.getMessage().equalsIgnoreCase("socket closed"))
				{
					break;
				}
				else
				{
					LogManager.getDebugLogger().Log("Admin AcceptConnection: " + ioEx.getMessage());
					LogManager.getAccessLogger().Log("Admin AcceptConnection error");
					continue;
				}
			}
			try
			{
				// Per-connection read timeout from the admin config; if it cannot be set, the
				// connection is still handled without it.
				socket.setSoTimeout(getTimeout());
			}
			catch (SocketException socketEx)
			{
				LogManager.getDebugLogger().Log("Admin ConfigSocket: " + socketEx.getMessage());
				LogManager.getAccessLogger().Log("Admin ConfigSocket error");
			}
			new Thread(new AdminConnectionHandler(socket)).start();
		}
	}

	/**
	 * 停止listener 并将相关的运行结束
	 */
	public void shutdown() throws ChannelException
	{
		try
		{
			serverSocket.close();
		}
		catch (IOException ex)
		{
			throw new ChannelException(ex);
		}
	}

	/**
	 * 用名称name 加载 channel
	 */
	public void reload(String name, BasicChannel channel) throws ChannelException
	{
		// do nothing
	}
}
