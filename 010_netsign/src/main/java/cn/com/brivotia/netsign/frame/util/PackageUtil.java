/*
 * Lists the classes of a package on the class path. It asks the class loader for every resource
 * matching the package path, since a package can span several folders and jars. It then collects
 * names from directory listings or jar entries into one list.
 */
package cn.com.brivotia.netsign.frame.util;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package as found on the class path (folders and jars).
 */
public class PackageUtil {

	/**
	 * Full names of the top-level classes directly in the package (not in its sub-packages); empty when none is found.
	 */
	public static List getClassInPackage(String pkg) {
		List names = new ArrayList();
		String path = pkg.replace('.', '/');
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The loader class's own loader is used when the thread has no context loader.
			if (cl == null)
				cl = PackageUtil.class.getClassLoader();
			// URLs with a protocol other than file or jar are passed over.
			Enumeration urls = cl.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = (URL) urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// File URLs percent-encode characters such as spaces as %20, so the path is
					// decoded before it is used as a file name.
					File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
					for (int i = 0; files != null && i < files.length; i++)
						add(names, pkg, files[i].getName());
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration es = jar.entries(); es.hasMoreElements();) {
						String n = ((JarEntry) es.nextElement()).getName();
						// Only entries directly under the package pass. For path "a/b",
						// "a/b/C.class" is kept and "a/b/c/D.class" is not. The entry "a/b/"
						// leaves an empty name, which add rejects.
						if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0)
							add(names, pkg, n.substring(path.length() + 1));
					}
				}
			}
		} catch (Exception e) {
			// Any I/O or cast failure stops the listing and is wrapped with the package name.
			throw new RuntimeException("List package " + pkg + " failed: " + e);
		}
		return names;
	}

	private static void add(List names, String pkg, String file) {
		// Names with '$' are skipped, which drops nested and anonymous classes. 6 is the length of
		// ".class".
		if (file.endsWith(".class") && file.indexOf('$') < 0) {
			String name = pkg + "." + file.substring(0, file.length() - 6);
			// The same class found in two class path entries is listed once.
			if (!names.contains(name))
				names.add(name);
		}
	}
}
