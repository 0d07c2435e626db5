package cn.com.brivotia.netsign.synfwimpl;

/**
 * A peer server of the RAW-cert sync (a host element of nssyn.xml): its name, the address of its admin port, and the auth
 * code of its sync messages.
 */
public class HostOfRAWCert {
	private String name;
	private String ip;
	private int port;
	private String authCode;

	/**
	 * Fixed once built, since there are no setters. The port is the one PBCRAWCertSynEmissary
	 * connects to.
	 */
	public HostOfRAWCert(String name, String ip, int port, String authCode) {
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.authCode = authCode;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getAuthCode() {
		return authCode;
	}
}
