package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the admin side in one language, from a resource bundle on the class path.
 */
public class AdminConfigRes {
	private static ResourceBundle bundle;

	/** A missing bundle is reported and leaves the texts unset. */
	public static void init(String name) {
		try {
			// Looked up for the default locale; on failure a bundle set by an earlier init stays
			// in place.
			bundle = ResourceBundle.getBundle(name);
		} catch (MissingResourceException e) {
			ConsoleLogger.logException(e);
		}
	}
}
