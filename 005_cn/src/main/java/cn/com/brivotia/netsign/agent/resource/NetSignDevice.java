package cn.com.brivotia.netsign.agent.resource;

/**
 * One signing server of a group: address, port, password, and whether it holds the same data as the reference one.
 */
public class NetSignDevice {
	private String ip;
	/**
	 * 0 until setPort is called.
	 */
	private int port;
	private String password;
	/**
	 * Defaults to false; this class only stores the flag.
	 */
	private boolean sameWithDatums;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSameWithDatums() {
		return sameWithDatums;
	}

	public void setSameWithDatums(boolean sameWithDatums) {
		this.sameWithDatums = sameWithDatums;
	}
}
