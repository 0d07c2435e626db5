package cn.com.brivotia.netsign;

import java.io.File;

/**
 * Checks that the server home holds what the start reads: the config folder with the config files
 * every start loads.
 */
public class BaseVerify {
	/** Files of the config folder that every start reads. */
	private static final String[] CONFIG_FILES = { "extension.properties", "nsadmin.xml", "service.xml",
			"keystore.xml", "algorithm.xml" };

	/**
	 * Names every file that is missing or unreadable.
	 */
	public void verify() throws VerifyException {
		// With no server home set, the config folder is taken from the working directory.
		File config = new File(Global.getInstance().getServerHome(), Global.CONFIG_PATH);
		if (!config.isDirectory()) {
			throw new VerifyException("Server home " + Global.getInstance().getServerHome()
					+ " has no config folder");
		}
		// Every failure is collected before throwing, so a single run names all of them, e.g.
		// "config/nsadmin.xml, config/keystore.xml".
		StringBuffer missing = new StringBuffer();
		for (int i = 0; i < CONFIG_FILES.length; i++) {
			File f = new File(config, CONFIG_FILES[i]);
			// A directory bearing the file's name counts as missing.
			if (!f.isFile() || !f.canRead()) {
				missing.append(missing.length() == 0 ? "" : ", ").append(f.getPath());
			}
		}
		if (missing.length() > 0) {
			throw new VerifyException("Missing or unreadable: " + missing);
		}
	}
}
