package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.channels.BasicChannel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.pools.HandlerThreadPool;

import java.net.ServerSocket;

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

	private String getIP()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private int getPort()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private int getTimeout()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private int getBacklog()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public int countCurrentThreads()
	{
		throw new Error("Unresolved compilation problems: \n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n");
	}

	public int countCurrentThreadsbak()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public ServerListener(String name, BasicChannel channel) throws ChannelException
	{
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tIOService cannot be resolved to a type\n\tProtocolHandler cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tProtocolHandler cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tProtocolHandler cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOFilterChain cannot be resolved to a type\n\tIOFilterChain cannot be resolved to a type\n\tProtocolHandler cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n");
	}

	public void reload(String name, BasicChannel channel) throws ChannelException
	{
		throw new Error("Unresolved compilation problems: \n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n");
	}

	public void run()
	{
		throw new Error("Unresolved compilation problems: \n\tIOFilterChain cannot be resolved to a type\n\tIOFilterChain cannot be resolved to a type\n\tProtocolHandler cannot be resolved to a type\n\tProcessorManager cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n");
	}

	public void shutdown() throws ChannelException
	{
		throw new Error("Unresolved compilation problems: \n\tIOService cannot be resolved to a type\n\tServiceManager cannot be resolved\n\tIOService cannot be resolved to a type\n\tIOService cannot be resolved to a type\n");
	}

	public void shutdownbak() throws ChannelException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

}
