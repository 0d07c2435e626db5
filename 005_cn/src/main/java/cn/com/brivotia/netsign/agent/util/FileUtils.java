/*
 * File and classpath helpers that read, write, copy and delete files and load Properties. Most
 * lookups try the path on the file system first and fall back to a classpath resource through the
 * class loader of FileUtils or of a supplied class. The FileUtils class is cached lazily in the
 * static fileUtilsClass, loaded by classForName on first need and reused by every method that
 * needs the default class. On a miss the lookups differ: some return null, some throw.
 */
package cn.com.brivotia.netsign.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Properties;

public class FileUtils {

	/**
	 * 从文件中读取数据
	 * 
	 * @param f
	 *            文件
	 * @return 得到的数据
	 * @throws Exception
	 */

	public static byte[] readFile(File f) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			final byte[] bs = new byte[in.available()];
			int len = (int) f.length();
			int bytesRead = 0;
			// Reads repeatedly because a single read may return fewer bytes than requested.
			while (bytesRead < len) {
				bytesRead += in.read(bs, bytesRead, len - bytesRead);
			}
			return bs;
		} finally {
			try {
				// Errors from close are ignored so they do not replace the result or an earlier
				// exception.
				if (in != null)
					in.close();
			} catch (final Exception e) {
			}
		}

	}

	/**
	 * 从文件中读取数据,并转化为String
	 * 
	 * @param file
	 *            文件路径
	 * @param clazz
	 *            该参数为null时，cn.com.brivotia.netsign.agent.util.FileUtils.class
	 * @param encode
	 *            文件编码方式,并转化为String对象,null则采用系统编码
	 * @return 得到的内容
	 * @throws Exception
	 */
	public static String readFileToString(final String file, final Class clazz,
			final String encode) throws Exception {
		// Resolves a file-system path first and then the classpath, throwing FileNotFoundException
		// when neither yields a real file.
		File f = createFile(file, clazz);
		InputStream is = null;
		final int len = (int) f.length();
		try {
			is = new FileInputStream(f);
			final byte[] content = new byte[len];
			int read = 0;
			int readed = 0;
			while (read < len) {
				readed = is.read(content, read, len - read);
				read += readed;
			}
			// A null or blank encode means the platform default charset; an unknown charset name
			// throws UnsupportedEncodingException.
			if (encode == null || encode.trim().length() == 0) {
				return new String(content);
			}
			return new String(content, encode);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 从文件中读取数据,并转化为String
	 * 
	 * @param file
	 *            文件路径
	 * @param encode
	 *            文件编码方式,并转化为String对象,null则采用系统编码
	 * @return 得到的内容
	 * @throws Exception
	 */
	public static String readFileToString(final String file, final String encode)
			throws Exception {
		// Passes the cached FileUtils class, loading it on first call, so the classpath lookup
		// uses its class loader.
		return readFileToString(file, fileUtilsClass != null ? fileUtilsClass
				: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils")), encode);
	}

	/**
	 * 从文件中读取数据,并转化为String
	 * 
	 * @param file
	 *            文件路径
	 * @param clazz
	 *            该参数为null时，cn.com.brivotia.netsign.agent.util.FileUtils.class
	 * @return 得到的内容
	 * @throws Exception
	 */
	public static String readFileToString(final String file, final Class clazz)
			throws Exception {
		return readFileToString(file, clazz, null);
	}

	/**
	 * 按字节读取文件内容，参数可以是一个classpath路径，也可以是一个文件系统的绝对或相对路径.
	 * 
	 * @param file
	 *            classpath路径或者文件系统的绝对或相对路径
	 * @return
	 * @throws Exception
	 */
	public static byte[] readFile(final String file) throws Exception {
		// A null class makes createFile fall back to the FileUtils class loader.
		final File f = createFile(file, null);
		InputStream is = null;
		int len = (int) f.length();
		try {
			is = new FileInputStream(f);
			byte[] content = new byte[len];
			int read = 0;
			int readed = 0;
			while (read < len) {
				readed = is.read(content, read, len - read);
				read += readed;
			}
			return content;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 将classpath路径或者是文件系统的绝对或相对路径解析成一个实际的文件.<br/>
	 * clazz参数不关心当前路径的实际意义，只需要clazz的ClassLoader和file的起点一致就行了.
	 * 
	 * @param file
	 *            classpath路径或者是文件系统的绝对或相对路径
	 * @param clazz
	 *            该参数为null时，clazz被置为 cn.com.brivotia.netsign.agent.util.FileUtils.class
	 * @return
	 * @throws FileNotFoundException
	 */
	public static File createFile(final String file, Class clazz)
			throws FileNotFoundException {
		File f = new File(file);
		if (f.exists()) {
			return f;
		} else {
			if (clazz == null) {
				clazz = fileUtilsClass != null ? fileUtilsClass
						: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"));
			}
			// Only reached when the path does not exist as given; the name is then looked up
			// relative to the classpath root of the class loader.
			URL url = clazz.getClassLoader().getResource(file);
			if (url != null && "file".equals(url.getProtocol())) {
				// The URL is decoded to a file path; a resource inside a jar has no file and
				// fails the exists check.
				try {
					f = new File(url.toURI());
				} catch (URISyntaxException e) {
					f = new File(url.getPath());
				}
			}
			// When no file-protocol resource was found, f is still the original missing path, so
			// this throws.
			if (!f.exists()) {
				throw new FileNotFoundException(
						file + " can not find anywhere");
			}
			return f;
		}
	}

	/**
	 * 将classpath路径或者是文件系统的绝对或相对路径解析成一个实际的InputStream.<br/>
	 * clazz参数不关心当前路径的实际意义，只需要clazz的ClassLoader和file的起点一致就行了.
	 * 
	 * @param file
	 *            classpath路径或者是文件系统的绝对或相对路径
	 * @param clazz
	 *            该参数为null时，clazz被置为 cn.com.brivotia.netsign.agent.util.FileUtils.class
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream createFileInputStream(final String file,
			Class clazz) throws FileNotFoundException {
		File f = new File(file);
		if (f.exists()) {
			return new FileInputStream(f);
		} else {
			if (clazz == null) {
				clazz = fileUtilsClass != null ? fileUtilsClass
						: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"));
			}
			// Unlike createFile, this also opens resources inside jars, and it returns null when
			// nothing matches.
			return clazz.getClassLoader().getResourceAsStream(file);
		}
	}

	/**
	 * 将byte[]的内容直接写文件。
	 * 
	 * @param content
	 * @param name
	 * @throws Exception
	 */
	public static void saveFile(final byte[] content, final String name)
			throws Exception {
		File file = new File(name);
		File fileParent = file.getParentFile();
		// Parent directories are created first so the stream can open; an existing file is
		// truncated and overwritten.
		if (fileParent != null && !fileParent.exists())
			fileParent.mkdirs();

		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(name);
		fos.write(content);
		fos.flush();
		fos.close();
	}

	/* 追加写入 */
	public static void appendFile(final byte[] content, final String name)
			throws IOException {

		File file = new File(name);
		File fileParent = file.getParentFile();
		if (fileParent != null && !fileParent.exists())
			fileParent.mkdirs();

		file.createNewFile();
		// The second argument true opens the file in append mode, so content goes after the
		// existing bytes.
		FileOutputStream fos = new FileOutputStream(name, true);

		fos.write(content);
		fos.flush();

		fos.close();
	}

	/**
	 * Lazily filled cache of the FileUtils Class, set on first use through classForName and read
	 * by every default classpath fallback.
	 */
	static Class fileUtilsClass;

	/**
	 * 获得classpath路径的Properties。
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static Properties loadClassPathProperties(String fileName)
			throws IOException {
		Properties properties = new Properties();
		Class udailTrivalClass = fileUtilsClass != null ? fileUtilsClass
				: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"));

		// Classpath only: a missing resource gives a null stream, and Properties.load then throws
		// NullPointerException.
		InputStream in = udailTrivalClass.getClassLoader()
				.getResourceAsStream(fileName);
		properties.load(in);
		in.close();
		return properties;
	}

	/**
	 * 得到当前类的simple class name。
	 * 
	 * @param clazz
	 * @return
	 */
	public static String getCurrentClassName(Class clazz) {
		return clazz.getSimpleName();
	}

	/**
	 * 文件查找方案<br/>
	 * 1.先直接查找文件系统。<br/>
	 * 2.查找classpath路径。
	 * 
	 * @param file
	 * @return
	 */
	public static InputStream searchFile(String file) throws Exception {
		InputStream is = null;
		// Any failure to open from the file system is swallowed so the classpath is tried next.
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		if (is == null) {
			Class udailTrivalClass = fileUtilsClass != null ? fileUtilsClass
					: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"));
			is = udailTrivalClass.getClassLoader().getResourceAsStream(file);
		}
		// Thrown only when both the file system and the classpath give nothing.
		if (is == null) {
			throw new Exception("Can not find " + file + " anywhere");
		}
		return is;
	}

	public static void delFile(String path, String filename) {
		// Path and name are joined with "/"; only a regular file is deleted, and the delete result
		// is not checked.
		File file = new File(path + "/" + filename);
		if (file.exists() && file.isFile())
			file.delete();
	}

	public static void deleteFile(String file) {
		File f = new File(file);
		// Directories and missing paths are left alone.
		if (f.exists() && f.isFile())
			f.delete();
	}

	/**
	 * file copy
	 * 
	 * @param src
	 * @param des
	 * @throws IOException
	 */
	public static void copyFile(String src, String des) throws IOException {

		File fileSrc = new File(src);
		// A missing source returns quietly without touching the destination.
		if (!fileSrc.exists())
			return;

		// Removes any old destination before the new one is written.
		FileUtils.deleteFile(des);

		FileChannel input = null;
		FileChannel output = null;

		input = new FileInputStream(new File(src)).getChannel();

		File file = new File(des);
		File fileParent = file.getParentFile();
		if (fileParent != null && !fileParent.exists())
			fileParent.mkdirs();

		output = new FileOutputStream(new File(des)).getChannel();
		// Copies in one transferFrom call of the source size, starting at offset 0.
		output.transferFrom(input, 0, input.size());

		input.close();
		output.close();

	}
	
    /**
     * Load properties from a File
     * @param file
     * @return
     * @throws IOException
     */
    public static Properties loadProperties(String file) throws IOException {
    	// Same lookup order as getInputStream; when neither exists the stream is null and load
    	// throws NullPointerException.
    	InputStream in = getInputStream(file);
    	Properties properties = new Properties();
    	properties.load(in);;
    	in.close();
    	return properties;
    }
	
	public static Properties loadProperties(String[] file) throws IOException {
		InputStream in = null;
		try {
			// Any existing file-system path wins over every classpath entry, with candidates
			// checked in array order.
			for (int i = 0; i < file.length; i++) {
				File f = new File(file[i]);
				if(f.exists()) {
					in = new FileInputStream(f);
					break;
				}
			}
			if(in == null) {
				for (int i = 0; i < file.length; i++) {
					in = (fileUtilsClass != null ? fileUtilsClass
							: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"))).getClassLoader()
							.getResourceAsStream(file[i]);
					if(in != null)
						break;
				}
			}
			// If no candidate was found, in is null, so load throws NullPointerException and the
			// close in finally throws again.
			Properties properties = new Properties();
			properties.load(in);;
			return properties;
		} catch (IOException e) {
			throw e;
		} finally {
			in.close();
		}
	}
	
	public static InputStream getInputStream(String file) throws IOException {
		File f = new File(file);
		if(f.exists()) {
			// Returns null when the path is neither a file nor a classpath resource.
			return new FileInputStream(f);
		}
		return (fileUtilsClass != null ? fileUtilsClass
				: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"))).getClassLoader()
				.getResourceAsStream(file); 
	}
	
	public static String searchPath(String file) {
		File f = new File(file);
		if(f.exists()) {
			return f.getAbsolutePath();
		}
		URL url = (fileUtilsClass != null ? fileUtilsClass
				: (fileUtilsClass = classForName("cn.com.brivotia.netsign.agent.util.FileUtils"))).getClassLoader()
				.getResource(file);
		if(url != null) {
			// URL.getPath is not decoded, so characters such as spaces stay escaped, and for a
			// resource inside a jar the path includes the jar part.
			return url.getPath(); 
		}
		return null;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the cause
			// attached, so callers need not declare it.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}
