package cn.com.brivotia.netsign.jmx;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a monitoring shell command and returns its output.
 */
public class MonitorUtil {

	/**
	 * Returns the command's standard output, trimmed; "0" if the command cannot be run.
	 */
	public static String execute(String cmd) {
		try {
			// No shell is involved: exec splits cmd on whitespace, so pipes and quotes reach the
			// program as plain arguments.
			Process p = Runtime.getRuntime().exec(cmd);
			// the error output is read off by its own thread, so a command that writes much there does not block
			final InputStream err = p.getErrorStream();
			Thread t = new Thread() {
				public void run() {
					try {
						while (err.read(new byte[1024]) != -1);
					} catch (Exception e) {
					}
				}
			};
			// As a daemon thread, a stuck error reader never keeps the JVM alive.
			t.setDaemon(true);
			t.start();
			StringBuffer sb = new StringBuffer();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					// Lines are joined with no separator, e.g. the lines "1" and "2" give "12".
					sb.append(line);
				}
			} finally {
				r.close();
			}
			p.waitFor();
			return sb.toString().trim();
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			// A real output of "0" cannot be told apart from a failure.
			return "0";
		}
	}
}
