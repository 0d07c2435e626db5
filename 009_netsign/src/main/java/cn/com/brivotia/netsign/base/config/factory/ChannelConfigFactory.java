/*
 * Maps a numeric channel id to its configuration type: ids 1 to 3 get the basic config, 4 the
 * download-CRL config, and 10 and above a server config; every other id is rejected with
 * CreateChannelConfigException.
 */
package cn.com.brivotia.netsign.base.config.factory;

import cn.com.brivotia.netsign.base.config.BasicChannelConfig;
import cn.com.brivotia.netsign.base.config.DownloadCrlChannelConfig;
import cn.com.brivotia.netsign.base.config.ServerConfig;

public class ChannelConfigFactory {
	private static final String INVALID_CHANNEL_ID = "The Channel ID Is Invalid";
	
	/**
	 * 根据通道ID生成对应的通道属性配置对象
	 * @param id 通道ID
	 * @return 通道属性配置对象
	 * @throws CreateChannelConfigException 通道ID无效时抛出
	 */
	public static BasicChannelConfig createChannelConfig(int id)
			throws CreateChannelConfigException {
		switch (id) {
		case 1:
			return new BasicChannelConfig(id);
		case 2:
			return new BasicChannelConfig(id);
		case 3:
			return new BasicChannelConfig(id);
		case 4:
			return new DownloadCrlChannelConfig(id);
		default:
			// Ids 5 to 9, zero and negative ids reach this branch and are rejected.
			if (id >= 10) {
				return new ServerConfig(id);
			} else {
				throw new CreateChannelConfigException(INVALID_CHANNEL_ID);
			}
		}
	}
}
