package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the RAW certificate list: in memory (RAWCertsConfig) and in its file, one "cert=&lt;file&gt;"
 * line per certificate, the form RAWCertsConfig.load(String) reads.
 */
public class RAWConfigManager {
	/** The list file, relative to the server home. */
	public static final String CONFIG_FILE = "config/rawcert.properties";

	/**
	 * Writes the file first, so the list in memory changes only once the file holds it.
	 */
	public static synchronized void updateRAWCertsConfig(RAWCert[] certs) throws IOException {
		// Opening truncates the file at once, so a failed write leaves it partial while memory
		// keeps the old list.
		OutputStream out = new FileOutputStream(Global.homePath(CONFIG_FILE));
		try {
			// Encoded in the platform's default charset.
			out.write(RAWCertsConfig.toProperties(certs).getBytes());
		} finally {
			out.close();
		}
		// Reached only after the whole file has been written and closed.
		RAWCertsConfig.load(certs);
	}
}
