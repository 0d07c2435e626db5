/*
 * Command-line tool that loads a properties file, checks and trims its connection and key settings
 * into one static holder, then hands them to a PBCAgent2G and prints whether its key call reported
 * success. Control runs main, loadConf, parseProperties, then the agent calls, and main stops
 * early if either step fails. Results go to standard output only.
 */
package cn.com.brivotia.admin;

import cn.com.brivotia.netsign.agent.PBCAgent2G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class Utils {
	
	/**
	 * Shared by main and parseProperties, and filled one field at a time, so a parse that stops
	 * early can leave it partly set.
	 */
	private static PropertiesVO vo = new PropertiesVO();
	
	private static final String DESEDE_ALIAS = "3DES";
	private static final String DESEDE = "DESede";
	
	public static void main(String[] args) {
		// Default path when no argument is given. A first argument replaces it, and any further
		// arguments are ignored.
		String conf = "properties/infosec.properties";
		if(args != null && args.length > 0) {
			conf = args[0];
		}
		
		Properties pro = Utils.loadConf(conf);
		
		if(pro == null) {
			return ;
		}
		
		boolean checkConfSuccess = Utils.parseProperties(pro);
		if(!checkConfSuccess) {
			return ;
		}
		
		
		String ip = vo.getIp();
		int port = vo.getPort();
		String pwd = vo.getPwd();
		String hexEncKey = vo.getHexEncKey();
		String mainKeyLabel = vo.getMainKeyLabel();
		String setKeyLabel = vo.getSetKeyLabel();
		String modAndPadding = vo.getModAndPadding();
		String algorithm = vo.getAlgorithm();
		
		// The match ignores case, so "3des" and "3DES" both become "DESede". The new name is also
		// written back to the holder.
		if(algorithm.equalsIgnoreCase(DESEDE_ALIAS)) {
			algorithm = DESEDE;
			vo.setAlgorithm(algorithm);
		}
		
		PBCAgent2G agent = new PBCAgent2G();
		
		// The connection is opened first because the key call below runs on this same agent
		// instance.
		agent.openSignServer(ip, port, pwd);
		
		// A true result prints the success message, and false prints the failure message with the
		// agent's return code.
		boolean res = agent.symmDecAndSetSymmkey(hexEncKey, mainKeyLabel, setKeyLabel, modAndPadding, algorithm);
		
		if(res) {
			System.out.println("设置工作密钥成功");
		}else {
			System.out.println(new StringBuffer().append("设置工作密钥失败:").append(agent.getReturnCode()).toString());
		}
		
	}
	
	
	/**
	 * Keys are checked in a fixed order, and the first missing one prints its name and returns
	 * false. String values are trimmed. mod_padding is the only optional key and defaults to an
	 * empty string.
	 */
	private static boolean parseProperties(Properties pro) {
		
		String ip = pro.getProperty("ip");
		if(ip == null) {
			System.out.println("ip must not null");
			return false;
		}
		vo.setIp(ip.trim());
		
		try {
			// A missing port reaches parseInt as null and throws, as does " 8000", because this
			// value is not trimmed. Both cases print "port invalid".
			int port = Integer.parseInt(pro.getProperty("port"));
			vo.setPort(port);
		}catch(Exception e) {
			System.out.println("port invalid");
			return false;
		}
		
		String pwd = pro.getProperty("password");
		if(pwd == null) {
			System.out.println("password must not null");
			return false;
		}
		vo.setPwd(pwd.trim());
		
		String hexEncKey = pro.getProperty("hex_enc_key");
		if(hexEncKey == null) {
			System.out.println("hex_enc_key must offer");
			return false;
		}
		vo.setHexEncKey(hexEncKey.trim());
		
		String mainKeyLabel = pro.getProperty("main_key_label");
		if(mainKeyLabel == null) {
			System.out.println("main_key_label must not null");
			return false;
		}
		vo.setMainKeyLabel(mainKeyLabel.trim());
		
		String setKeyLabel = pro.getProperty("set_key_label");
		if(setKeyLabel == null) {
			System.out.println("set_key_label must not null");
			return false;
		}
		vo.setSetKeyLabel(setKeyLabel.trim());
		
		
		String modAndPadding = pro.getProperty("mod_padding");
		vo.setModAndPadding(modAndPadding != null ? modAndPadding.trim() : "");
		
		
		String algorithm = pro.getProperty("algorithm");
		if(algorithm == null) {
			System.out.println("algorithm must not null");
			return false;
		}
		vo.setAlgorithm(algorithm.trim());
		
		
		return true;
	}
	
	/**
	 * A file at the given path is preferred; otherwise the same name is looked up on the
	 * classpath. If that resource is absent, load gets a null stream and throws, and the method
	 * prints the error and returns null.
	 */
	private static Properties loadConf(String conf) {
		InputStream is = null;
		File confFile = new File(conf);
		try {
			if(confFile.exists()) {
				is = new FileInputStream(confFile);
				System.out.println(new StringBuffer().append(conf).append("位于当前路径").toString());
			}else {
				System.out.println(new StringBuffer().append(conf).append("位于类路径").toString());
				is = Utils.class.getClassLoader().getResourceAsStream(conf);
			}
			Properties pro = new Properties();
			pro.load(is);
			is.close();
			return pro;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		System.out.println(new StringBuffer().append("无法打开文件：").append(conf).toString());
		return null;
		
	}
	/**
	 * Plain holder of the parsed settings. port stays 0 until it is set.
	 */
	static class PropertiesVO{
		private String ip;
		private int port;
		private String pwd;
		private String hexEncKey;
		private String mainKeyLabel;
		private String setKeyLabel;
		private String modAndPadding;
		private String algorithm;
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
		public String getPwd() {
			return pwd;
		}
		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
		public String getHexEncKey() {
			return hexEncKey;
		}
		public void setHexEncKey(String hexEncKey) {
			this.hexEncKey = hexEncKey;
		}
		public String getMainKeyLabel() {
			return mainKeyLabel;
		}
		public void setMainKeyLabel(String mainKeyLabel) {
			this.mainKeyLabel = mainKeyLabel;
		}
		public String getSetKeyLabel() {
			return setKeyLabel;
		}
		public void setSetKeyLabel(String setKeyLabel) {
			this.setKeyLabel = setKeyLabel;
		}
		public String getModAndPadding() {
			return modAndPadding;
		}
		public void setModAndPadding(String modAndPadding) {
			this.modAndPadding = modAndPadding;
		}
		public String getAlgorithm() {
			return algorithm;
		}
		public void setAlgorithm(String algorithm) {
			this.algorithm = algorithm;
		}
	}
}
