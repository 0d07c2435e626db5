/*
 * Reads configuration in two ways: iscGetProperty looks up a key in the isc resource bundle, and
 * getProperty loads a .ini file into Properties, trying the classpath before the disk.
 */
package cn.com.brivotia.netsign.isc.property;

import cn.com.brivotia.netsign.isc.util.IscUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class IscProperties {
	private static final String SEP = "/";
	private static final String DEFAULT_END = ".ini";
	/**
	 * 配置资源文件
	 */
	private ResourceBundle rb;
	/**
	 * 得到isc.properties文件中属性的值
	 * 
	 * @param property 属性名称
	 * @return 返回结果
	 */
	public String iscGetProperty(String property) {
		// The bundle is fetched again and stored in rb on every call; a missing key makes
		// getString throw MissingResourceException.
		rb = ResourceBundle.getBundle("isc");
		String value = rb.getString(property);
		return value;
	}
	
	/**
	 * 读取.ini配置文件, 先从类路径查找, 找不到时从指定目录读取
	 * @param path 文件所在目录
	 * @param fileName 文件名
	 * @return Properties对象
	 */
	public static Properties getProperty(String path, String fileName) 
			throws Exception {
		Properties p = new Properties();
		// For example, "authclt" becomes "authclt.ini".
		if (!fileName.endsWith(DEFAULT_END)){
			fileName = fileName + DEFAULT_END;
		}
		// The classpath lookup runs first even when path is given, so a same-named classpath
		// resource hides the file on disk.
		InputStream in = IscProperties.class.getClassLoader().getResourceAsStream(fileName);
		if (in == null) {
			if (!IscUtils.isBlank(path)){
				if (!path.endsWith(SEP)){
					path = path + SEP;
				}
				fileName = path + fileName;
			}			
			in = new FileInputStream(fileName);
		}
		p.load(in);
		in.close();
		return p;
	}
}
