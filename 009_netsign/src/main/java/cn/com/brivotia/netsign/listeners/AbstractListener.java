package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.channels.BasicChannel;
import cn.com.brivotia.netsign.base.channels.ChannelException;

public abstract class AbstractListener implements Runnable
{

	private static final String INVALID_CHANNEL_ID = "Channel ID Is Invalid";

	/**
	 * 静态方法
	 * <p>
	 * 为指定的channel创建一个新的ServerListener
	 * 
	 * @param name
	 *            channel名称
	 * @param channel
	 *            需要监听的channel
	 * @return 新的ServerListener
	 * @throws ChannelException
	 *             当构造方法出错时
	 */
	public static AbstractListener createServerListener(String name, BasicChannel channel) throws ChannelException
	{
		// The ServerListener constructor binds the port, so a bind failure reaches the caller here
		// as ChannelException.
		return new ServerListener(name, channel);
		
	}

	/**
	 * 静态方法
	 * <p>
	 * 创建一个新的管理后台的ServerListener
	 * 
	 * @return 新的管理后台ServerListener
	 * @throws ChannelException
	 *             当构造方法出错时
	 */
	public static AbstractListener createAdminListener() throws ChannelException
	{
		return new AdminServerListener();
	}

	/**
	 * 统计当前listener正在处理的线程数
	 * 
	 * @return 当前listener正在处理的线程数
	 */
	public abstract int countCurrentThreads();

	/**
	 * 停止listener 并将相关的运行结束
	 * 
	 * @throws ChannelException
	 *             当发生错误时
	 */
	public abstract void shutdown() throws ChannelException;

	/**
	 * 重新加载需要监听的channel
	 * 
	 * @param name
	 *            channel名称
	 * @param channel
	 *            需要加载的channel
	 * @throws ChannelException
	 *             当发生错误时
	 */
	public abstract void reload(String name, BasicChannel channel) throws ChannelException;

	/**
	 * listener开始运行
	 */
	public abstract void run();

	byte[] getRAWIP(String ip)
	{
		String[] ips = ip.split("\\.");
		byte[] a = new byte[ips.length];

		for (int i = 0; i < a.length; i++)
		{
			a[i] = (byte) Integer.parseInt(ips[i]);
		}

		return a;
	}
}
