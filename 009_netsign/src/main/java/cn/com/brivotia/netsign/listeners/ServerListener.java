package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.channels.BasicChannel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.pools.HandlerThreadPool;
import cn.com.brivotia.netsign.pools.ThreadPool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import unnamed.IOService;
import unnamed.ProcessorManager;
import unnamed.ProtocolHandler;

public class ServerListener extends AbstractListener
{
	private IOService server;

	private ProtocolHandler handler;
	private ProcessorManager pm;

	private BasicChannel channel;

	private String id;

	private HandlerThreadPool pool;

	private ServerSocket serverSocket;

	private static Object startLock;

	/** The open connections, closed together on shutdown. */
	private ThreadPool connections = new ThreadPool();

	private Service getService()
	{
		return ConfigManager.getService().getService(id);
	}

	/**
	 * The service's ip; blank or "*" listens on every address.
	 */
	private String getIP()
	{
		return getService().getIp();
	}

	private int getPort()
	{
		return getService().getPort();
	}

	/**
	 * The read timeout in milliseconds (service.xml gives seconds; Service holds milliseconds).
	 */
	private int getTimeout()
	{
		return getService().getTimeout();
	}

	private int getBacklog()
	{
		// Fixed queue of 100 pending connections, the same as the admin port.
		return 100;
	}

	/**
	 * The connections being served.
	 */
	public int countCurrentThreads()
	{
		return connections.getActiveThreads();
	}

	/**
	 * The handler threads of the pool that are running now.
	 */
	public int countCurrentThreadsbak()
	{
		return pool.getActiveCount();
	}

	/**
	 * Binds the service port of service.xml; each accepted connection is served by a
	 * ServerConnectionHandler in the handler thread pool.
	 */
	public ServerListener(String name, BasicChannel channel) throws ChannelException
	{
		// id must be set before bind, which reads the service config by id.
		this.id = name;
		this.channel = channel;
		bind();
		// The pool is created only after the port is bound, so a bind failure leaves no pool
		// behind.
		pool = new HandlerThreadPool();
	}

	/**
	 * Opens the port of the service's current config (ip "*" or blank = every address).
	 */
	private synchronized void bind() throws ChannelException
	{
		try
		{
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			String ip = getIP();
			InetSocketAddress socketAddress = (ip == null || ip.trim().length() == 0 || ip.trim().equals("*"))
					? new InetSocketAddress(getPort())
					: new InetSocketAddress(ip.trim(), getPort());
			serverSocket.bind(socketAddress, getBacklog());
		}
		catch (IOException e)
		{
			throw new ChannelException(e);
		}
	}

	/**
	 * Closes the port; the channel's next start opens it again from the service's new config
	 * (the open connections read the channel's config on their next request).
	 */
	public void reload(String name, BasicChannel channel) throws ChannelException
	{
		// Only closes the port. The running accept loop ends on the closed socket, and the next
		// run binds again using the new id's config.
		this.id = name;
		this.channel = channel;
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
	 * Accepts until the port is closed; a port closed by shutdown or reload is opened again first.
	 */
	public void run()
	{
		ServerSocket ss;
		// Same lock as bind, so a rebind and this closed check never interleave. The socket is
		// captured so this loop ends when the one it checked is closed, even if the field is
		// replaced later.
		synchronized (this)
		{
			if (serverSocket.isClosed())
			{
				try
				{
					bind();
				}
				catch (ChannelException e)
				{
					LogManager.getSystemLogger().Log(id + " Bind: " + e.getMessage());
					return;
				}
			}
			ss = serverSocket;
		}
		while (!Thread.interrupted())
		{
			Socket socket = null;
			try
			{
				socket = ss.accept();
			}
			catch (IOException ioEx)
			{
				// No accept timeout is set, so accept blocks until a connection arrives or the
				// port closes. A closed port ends the loop; any other error is logged and retried.
				if (ss.isClosed())
				{
					break;
				}
				LogManager.getSystemLogger().Log(id + " AcceptConnection: " + ioEx.getMessage());
				continue;
			}
			try
			{
				socket.setSoTimeout(getTimeout());
			}
			catch (SocketException socketEx)
			{
				LogManager.getSystemLogger().Log(id + " ConfigSocket: " + socketEx.getMessage());
			}
			ServerConnectionHandler handler = new ServerConnectionHandler(id, socket, connections);
			// Registered before it is queued, so it is already in connections while it waits for a
			// pool thread.
			connections.addThread(handler);
			pool.execute(handler);
		}
	}

	/**
	 * Closes the port and the open connections; the idle handler threads stay for a restart.
	 */
	public void shutdown() throws ChannelException
	{
		try
		{
			// The port closes before the connections do, so no new connection arrives while they
			// close. If this close throws, the connections stay open.
			serverSocket.close();
			connections.close();
		}
		catch (IOException ex)
		{
			throw new ChannelException(ex);
		}
	}

	public void shutdownbak() throws ChannelException
	{
		shutdown();
	}

}
