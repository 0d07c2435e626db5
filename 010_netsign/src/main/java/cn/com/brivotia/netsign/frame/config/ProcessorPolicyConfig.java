/*
 * Loads processor policies from a java.util.Properties file. A null or absent path gives an empty
 * set, and a read failure becomes an IllegalArgumentException naming the file.
 */
package cn.com.brivotia.netsign.frame.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * processorpolicy.conf: "processor name = policy" lines (java.util.Properties form). A missing file gives no entries.
 */
public class ProcessorPolicyConfig {
	private Properties policies = new Properties();

	public static ProcessorPolicyConfig parse(String file) {
		ProcessorPolicyConfig c = new ProcessorPolicyConfig();
		if (file == null || !new File(file).isFile())
			return c;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			c.policies.load(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Parse " + file + " failed: " + e.getMessage());
		} finally {
			// A failure to close is ignored, so it cannot replace the loaded result or the
			// exception already thrown.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return c;
	}
}
