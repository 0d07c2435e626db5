/*
 * Decorates a BasicChannel with CRL download server registration. startChannel registers the
 * DCServerManager servers before starting the inner channel. stopChannel unregisters those servers
 * and then stops the inner channel.
 */
package cn.com.brivotia.netsign.base.channels;

import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.manager.DCServerManager;
import cn.com.brivotia.netsign.manager.LogManager;

public class DownloadCrlChannel implements Channel {

	private Channel chn;

	public DownloadCrlChannel(String id) throws ChannelException {
			chn = new BasicChannel(id);
	}

	public String getId() {		
		return chn.getId();
	}

	public void startChannel() throws ChannelException {
		try {
			// 注册CRL服务器失败只记录日志，不影响通道启动
			System.out.println("register download crl servers...");
			LogManager.getSystemLogger().Log("register download crl servers...");
			DCServerManager.registerServers();
			
		} catch (Throwable dcEx){
			// getMessage may return null, which StringBuilder.append writes as the text "null".
			LogManager.getSystemLogger().Log(new StringBuilder("Start DCServer Failed ").append(dcEx.getMessage()).toString());
		}
		chn.startChannel();
	}

	public void stopChannel() throws ChannelException {
		try {
			DCServerManager.unregisterServers();
		} catch (DownloadCrlServerException dcEx){
			throw new ChannelException(dcEx);
		} finally {
			// Stopping in finally means the inner channel stops even when unregistering throws;
			// that failure then reaches the caller wrapped in a ChannelException.
			chn.stopChannel();
		}
	}
}
