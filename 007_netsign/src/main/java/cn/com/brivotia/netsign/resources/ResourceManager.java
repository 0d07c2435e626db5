package cn.com.brivotia.netsign.resources;

import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ResourcesConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.Iterator;

/**
 * All resource lists of resources.xml (ConfigManager.getResourcesConfig()), loaded on first use. A list that fails to load is
 * logged and left out.
 */
public class ResourceManager {
	/** the list class when resources.xml names none */
	private static final String DEFAULT_LIST_CLASS = "cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList";

	/**
	 * Built once; later reloads refresh the lists inside it but never rebuild the pool itself.
	 */
	private static ResourcePool pool;

	public static synchronized ResourcePool getAllResourceList() {
		// Check and load run under the class lock, so concurrent first callers all get the same
		// pool.
		if (pool == null)
			pool = loadAll();
		return pool;
	}

	/**
	 * Rereads every loaded list from its files; a list that fails is logged and keeps what it could read.
	 */
	public static synchronized void reloadAllResourceList() {
		ResourcePool rp = getAllResourceList();
		for (Iterator it = rp.values().iterator(); it.hasNext();) {
			ResourceList rl = (ResourceList) it.next();
			try {
				// A failing list does not stop the reload of the others.
				rl.reload();
			} catch (ResourceException e) {
				ConsoleLogger.logException(e, "Reload resource list " + rl.getName() + " failed");
			}
		}
	}

	private static ResourcePool loadAll() {
		ResourcePool rp = new ResourcePool();
		ResourcesConfig rc = ConfigManager.getResourcesConfig();
		// Without resources.xml the pool is empty, not null, and stays empty since it is never
		// rebuilt.
		if (rc == null)
			return rp;
		String[] names = rc.getNames();
		for (int i = 0; i < names.length; i++) {
			String cls = rc.getClassName(names[i]);
			try {
				// An empty class name counts as missing.
				if (cls == null || cls.equals(""))
					cls = DEFAULT_LIST_CLASS;
				// The class needs a public no-argument constructor and must implement
				// ResourceList, else the list is logged and skipped.
				ResourceList rl = (ResourceList) Class.forName(cls).newInstance();
				rl.setName(names[i]);
				rl.load(rc.getProperties(names[i]));
				// Put only after load succeeded, so a failed list is absent rather than
				// half-loaded.
				rp.put(names[i], rl);
			} catch (Exception e) {
				ConsoleLogger.logException(e, "Load resource list " + names[i] + " failed");
			}
		}
		return rp;
	}
}
