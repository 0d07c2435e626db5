/*
 * Builds a new Properties and assigns it to the static field only after loading ends, so a partial
 * set is never published.
 */
package cn.com.brivotia.netsign.raadapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads raadapter.properties, the settings of the RA adapter. A missing file leaves no settings.
 */
public class RAAdapterConfig {
	private static Properties props = new Properties();

	public static synchronized void load(String file) {
		Properties p = new Properties();
		// A null path, or one that is not a regular file, still replaces earlier settings with an
		// empty set.
		if (file != null && new File(file).isFile()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				p.load(in);
			} catch (Exception e) {
				// A failed read throws before the swap, so the old settings stay.
				throw new IllegalArgumentException("Parse " + file + " failed: " + e.getMessage());
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
			}
		}
		props = p;
	}
}
