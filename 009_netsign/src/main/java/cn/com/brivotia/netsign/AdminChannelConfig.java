package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.frame.config.AdminConfig;

/**
 * The config of one admin channel: its name and the admin settings (ip, port, timeout) of
 * nsadmin.xml.
 */
public class AdminChannelConfig {
	private String name;
	private AdminConfig config;

	/**
	 * Both values are kept as given; ChannelDAOImpl only ever passes a loaded, non-null config.
	 */
	public AdminChannelConfig(String name, AdminConfig config) {
		this.name = name;
		this.config = config;
	}

	public String getName() {
		return name;
	}

	public AdminConfig getConfig() {
		return config;
	}
}
