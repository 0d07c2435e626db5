/*
 * Holds the admin and server group configurations in static fields, filled by the parsers and
 * written back as XML. The getters return null until the matching load method runs. Each update
 * method needs its load method to have run first, or getXMLDescription is called on null.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.base.config.AdminConfig;
import cn.com.brivotia.netsign.base.config.NetSignServerGroupConfig;
import cn.com.brivotia.netsign.base.config.parser.AdminServerConfigParser;
import cn.com.brivotia.netsign.base.config.parser.ConfigParserException;
import cn.com.brivotia.netsign.base.config.parser.ServerConfigParser;

import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigManager {
	
	public static final String ADMIN_CONFIG_FILE = "config/admin.xml";
	
	public static final String SERVER_CONFIG_FILE = "config/server.xml";

	public static void loadAdminConfig() throws ConfigParserException {
		adminConfig = AdminServerConfigParser.parse();

	}
	
	public static void loadServerConfig() throws ConfigParserException {
		serverGroupConfig = ServerConfigParser.parse();
	}
	
	public static AdminConfig getAdminConfig(){
		return adminConfig;
	}
	
	public static NetSignServerGroupConfig getServerConfigs(){
		return serverGroupConfig;
	}
	
	/**
	 * the updated AdminConfig will be saved to config file 'admin.xml'
	 * @throws IOException
	 */
	public static void updateAdminConfig() throws IOException{
		// The relative path resolves against the working directory, and opening the stream
		// truncates any existing file. The XML is encoded as GB2312, and the finally block closes
		// the stream even when the write fails.
		FileOutputStream out = new FileOutputStream(ADMIN_CONFIG_FILE);
		try{
			out.write(adminConfig.getXMLDescription().getBytes("GB2312"));
		}finally{
			out.close();
		}
	}
	
	/**
	 * the updated NetSignServerGroupConfig will be saved to config file 'server.xml'
	 * @throws IOException
	 */
	public static void updateServerConfig() throws IOException{
		// Same steps as updateAdminConfig, writing the server group XML to server.xml.
		FileOutputStream out = new FileOutputStream(SERVER_CONFIG_FILE);
		try{
			out.write(serverGroupConfig.getXMLDescription().getBytes("GB2312"));
		}finally{
			out.close();
		}
	}
	
	private static AdminConfig adminConfig = null;
	
	private static NetSignServerGroupConfig serverGroupConfig = null;
	
}
