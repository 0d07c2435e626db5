package cn.com.brivotia.netsign.frame.config;

import java.io.Serializable;

/**
 * One CRL download server of downloadcrl.xml: its name and the config file (relative to the download home) its scripts are
 * started with. Sent by the admin API to add or modify a server.
 */
public class DownloadCRLService implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key in DownloadCRLConfig's map. A parsed service without a name is dropped, and
	 * addService stores it under this name.
	 */
	private String name;
	private String configFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
}
