/*
 * Holds fixed client settings as constants: default file names, device and container names, a
 * device type, the password digest name, a 60,000 ms timeout, and the key names read from the
 * connection .ini file. Several pairs hold equal values; for example, DEVICE_TYPE and DEFAULT_TYPE
 * are both 0x604.
 */
package cn.com.brivotia.netsign.isc.constant;

/**
 * <p>用于描述客户端需要获取的配置信息. </p>
 */
public class ConfigInfo {
	
	/** ssmc缺省连接配置文件名. **/
	public final static String DEFAULT_CONN_FILE = "authclt.ini";
	
	/** cas-api缺省读取的配置文件. **/
	public final static String DEFAULT_CONFIG_FILE = "isc.properties";
	
	/** cas-api使用的设备名称. **/
	public final static String DEFAULT_PROVIDER = "authclt";
	
	/** 不指定具体keyid时使用的缺省容器名. **/
	public final static String DEFAULT_CONTAINER = "slot1";
	
	/** cas-api使用的设备类型. **/
	public final static int DEFAULT_TYPE = 0x604;
	
	/* ini文件中需要读取的字段 */
	public final static String FIELD_CONN_IP = "hostip1";
	/**
	 * The port, encoding and Base64-line keys are read from the same .ini file as the host key.
	 */
	public final static String FIELD_CONN_PORT = "port";
	public final static String FIELD_CONN_ENCODE = "encode";
	public final static String FIELD_CONN_BASE64 = "base64line";
	
	/** 连接所使用的服务器设备名. **/
	public final static String DEVICE_NAME = "authclt";
	
	/** 连接所使用的服务器容器名. **/
	public final static String CONTAINER_NAME = "slot1";
	
	/** 用户密码使用的密码摘要算法类型. **/
	public final static String PASSWORD_ALGORITHM = "SHA1";
	
	/** cas-api使用的设备类型. **/
	public final static int DEVICE_TYPE = 0x604;
	
	/** 同步方式下连接ssmc时延迟. **/
	public final static int MS_TIMEOUT = 60 * 1000;

}
