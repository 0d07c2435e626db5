/*
 * Writes each log call into its own file. createLogFile builds a directory from the log path, the
 * app codes and the time formatted by the rolling pattern, creates it when that string changes,
 * and opens a file named after the timestamp and transaction ID. log writes one line there and
 * closes it.
 */
package cn.com.brivotia.netsign.agent.log;

import cn.com.brivotia.netsign.agent.NSProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CCBLoggerSingleFile implements NSLogger {

	private String lastRolling;
	/**
	 * Field initializers run before the constructor body, so NSProperties is read here first; the
	 * configured roll time loses its first character.
	 */
	private SimpleDateFormat rollingModel = new SimpleDateFormat(getRollingModel());
	private SimpleDateFormat logDateModel = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	private SimpleDateFormat fileDateModel = new SimpleDateFormat("yyyyMMddHHmmss_");

	private String appCode;
	private String subAppCode;

	public CCBLoggerSingleFile() {
		super();
		lastRolling = "";
		appCode = NSProperties.getAppCode();
		subAppCode = NSProperties.getSubAppCode();
	}

	private String getRollingModel() {
		String r = NSProperties.getLogRollTime();
		return r.substring(1);
	}

	private OutputStream createLogFile(String transID, Date now) {
		String r = rollingModel.format(now);
		String header = new StringBuffer(String.valueOf(NSProperties.getAppCode())).append("_").append(NSProperties.getSubAppCode()).append("_").toString();
		String path = NSProperties.getLogPath();
		path = new StringBuffer(String.valueOf(path)).append(path.endsWith("/")?new StringBuffer(String.valueOf(header)).append(r).toString():new StringBuffer("/").append(header).append(r).toString()).toString();

		// lastRolling starts empty, so the first call always checks the directory, and later calls
		// skip the check until the formatted period changes.
		if(!r.equals(lastRolling)) {
			File dir = new File(path);
			if(!dir.exists()) {
				try {
					// mkdirs signals failure by returning false instead of throwing; opening the
					// file below then fails and returns null.
					dir.mkdirs();
				}
				catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			lastRolling = r;
		}
		// The name is a yyyyMMddHHmmss stamp, an underscore, the transID and ".log". The file is
		// opened for append, so calls in the same second with the same transID share one file.
		path = new StringBuffer(String.valueOf(path)).append("/").append(fileDateModel.format(now)).append(transID).append(".log").toString();
		try {
			return new FileOutputStream(path, true);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false if the file cannot be opened or written, and true otherwise.
	 */
	public boolean log(int level, String info, String transID) {
		String levelStr = "";
		switch(level) {
			case DEBUG: levelStr = "DEBUG"; break;
			case INFO : levelStr = "INFO"; break;
			case WARN : levelStr = "WARN"; break;
			case ERROR: levelStr = "ERROR"; break;
			case FATAL: levelStr = "FATAL"; break;
		}

		Date now = new Date();
		OutputStream out = createLogFile(transID, now);
		if(out != null) {
			try {
				out.write((new StringBuffer("[")).append(appCode).append("][").append(subAppCode).append("] [").append(logDateModel.format(now)).append("] [").append(levelStr).append("] [").toString().getBytes());
				out.write((new StringBuffer(String.valueOf(info))).append("]\n").toString().getBytes());
				out.flush();
			}catch(Exception e) {
				e.printStackTrace();
				return false;
			}
			finally {
				try {
					if(out != null) out.close();
				}catch(Exception e) {
					e.printStackTrace();;
				}
			}
			return true;
		}
		return false;
	}


}
