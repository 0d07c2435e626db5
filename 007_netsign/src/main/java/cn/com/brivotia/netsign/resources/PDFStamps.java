package cn.com.brivotia.netsign.resources;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import com.itextpdf.text.Image;

import java.io.File;
import java.util.HashMap;

/**
 * The stamp images of PDF signatures, files of data/pdfstamp/ (relative to the server home), cached by name once loaded.
 */
public class PDFStamps {
	private static final String STAMP_DIR = "data/pdfstamp";
	/**
	 * Keyed by the name the caller gave, not by the file name; every access holds the class lock.
	 */
	private static HashMap stamps = new HashMap();

	// a stamp is a plain file name inside the stamp folder of the server home (of the working directory outside the server)
	private static File file(String name) {
		String home = ExtendedConfig.getInstance().getServerHome();
		File dir = home == null ? new File(STAMP_DIR) : new File(home, STAMP_DIR);
		// Only the last path element is kept, so "../a.png" and "x/a.png" both resolve to a.png
		// directly in the stamp folder.
		return new File(dir, new File(name).getName());
	}

	public static synchronized Image get(String name) {
		// Reads the cache only; a stamp never loaded gives null even when its file exists, so call
		// load first.
		return name == null ? null : (Image) stamps.get(name);
	}

	/**
	 * Reads the stamp file into the cache; null when it is missing or not an image.
	 */
	public static synchronized Image load(String name) {
		if (name == null)
			return null;
		File f = file(name);
		if (!f.isFile())
			return null;
		try {
			Image img = Image.getInstance(f.getPath());
			// Loading the same name again replaces the cached image.
			stamps.put(name, img);
			return img;
		} catch (Exception e) {
			ConsoleLogger.logException(e, "Load PDF stamp " + name + " failed");
			return null;
		}
	}

	/**
	 * Drops the stamp from the cache and deletes its file.
	 */
	public static synchronized void delete(String name) {
		if (name == null)
			return;
		// The cache entry goes first, so it is dropped even when the file is missing or cannot be
		// deleted.
		stamps.remove(name);
		File f = file(name);
		if (f.isFile() && !f.delete())
			ConsoleLogger.logString("Delete PDF stamp " + name + " failed");
	}
}
