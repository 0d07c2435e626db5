package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.Map;

/**
 * The server's state as sent to the admin client: status and active threads per service, and the
 * CRL download servers.
 */
public interface SystemInfo extends Serializable {
	Map getServerStatusMap();

	Map getServerActiveThreadsMap();

	Map getDcServers();
}
