/*
 * Holds process-wide settings in static fields: an on/off flag that starts false, a size and two
 * gear strings. Each is read and replaced through its own accessor, with no synchronization.
 */
package cn.com.brivotia.netsign.crypto.util.cache;

public class Envelop {

	private static boolean cacheEnabled = false;

	private static int envCacheSize;
	private static String enGear;
	private static String deGear;

	public static boolean isCache() {
		return cacheEnabled;
	}

	public static int getEnvCacheSize() {
		return envCacheSize;
	}

	public static void setEnvCacheSize(int size) {
		envCacheSize = size;
	}

	public static String getEnGear() {
		return enGear;
	}

	public static void setEnGear(String gear) {
		enGear = gear;
	}

	public static String getDeGear() {
		return deGear;
	}

	public static void setDeGear(String gear) {
		deGear = gear;
	}

	public static void setCache(boolean isCache) {
		cacheEnabled = isCache;
	}
}
