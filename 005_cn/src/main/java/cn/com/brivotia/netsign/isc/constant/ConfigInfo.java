/*
 * Holds fixed settings: default paths of the connection and config files, the default provider,
 * container and type, and field names for host, port, encoding and base64 lines. It also holds a
 * SHA1 password algorithm name and a MS_TIMEOUT of 60000.
 */
package cn.com.brivotia.netsign.isc.constant;

public class ConfigInfo {
	public static final String DEFAULT_CONN_FILE = "properties/authclt.ini";
	public static final String DEFAULT_CONFIG_FILE = "properties/isc.properties";

	public static final String DEFAULT_PROVIDER = "authclt";
	public static final String DEFAULT_CONTAINER = "slot1";
	public static final int DEFAULT_TYPE = 1540;

	public static final String FIELD_CONN_IP = "hostip1";
	public static final String FIELD_CONN_PORT = "port";
	public static final String FIELD_CONN_ENCODE = "encode";
	public static final String FIELD_CONN_BASE64 = "base64line";

	/**
	 * These four are compile-time aliases of the defaults above, so changing a default changes
	 * them as well.
	 */
	public static final String DEVICE_NAME = DEFAULT_PROVIDER;
	public static final String CONTAINER_NAME = DEFAULT_CONTAINER;
	public static final String PASSWORD_ALGORITHM = "SHA1";
	public static final int DEVICE_TYPE = DEFAULT_TYPE;

	public static final int MS_TIMEOUT = 60000;

}
