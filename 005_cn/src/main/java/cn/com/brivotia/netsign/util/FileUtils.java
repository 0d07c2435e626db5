/*
 * Reads, writes, appends, copies and deletes files and loads Properties, usually resolving a name
 * first as a filesystem path and, when no such file exists, as a class-path resource through a
 * class's loader (FileUtils when none is given). The byte readers for files loop until the file's
 * length has been read, since one read call may return fewer bytes; the stream readers instead
 * drain 4096-byte chunks into memory. Most methods release what they open in a finally block
 * through the closeQuiet overloads.
 */
package cn.com.brivotia.netsign.util;

import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Properties;

/**
 * 文件操作工具
 */
public class FileUtils {

	/**
	 * Reads the whole file into a byte array; the stream is closed even when a read throws.
	 */
	public static byte[] readFile(File f) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] content = new byte[in.available()];
			int len = (int) f.length();
			int readen = 0;
			int readed = -1;
			// One read may return fewer bytes than asked, so reading repeats at offset readen; for
			// a 10-byte file a first read of 6 makes the next call ask for 4 at offset 6.
			while (readen < len) {
				readed = in.read(content, readen, len - readen);
				readen += readed;
			}
			return content;
		} finally {
			closeQuiet(in);
		}
	}

	/**
	 * Finds the file through createFile (path first, then the class path of clazz), reads all its
	 * bytes and decodes them with encode.
	 */
	public static String readFileToString(String file, Class clazz, String encode)
			throws Exception {
		File f = createFile(file, clazz);
		InputStream is = null;
		int len = (int) f.length();
		try {
			is = new FileInputStream(f);
			byte[] content = new byte[len];
			int readen = 0;
			int readed = -1;
			while (readen < len) {
				readed = is.read(content, readen, len - readen);
				readen += readed;
			}
			// A null or blank encode falls back to the platform default charset; an unknown
			// charset name makes the String constructor throw UnsupportedEncodingException.
			if (encode == null || encode.trim().length() == 0) {
				return new String(content);
			} else {
				return new String(content, encode);
			}
		} finally {
			closeQuiet(is);
		}
	}

	public static String readFileToString(String file, String encode)
			throws Exception {
		return readFileToString(file, FileUtils.class, encode);
	}

	public static String readFileToString(String file, Class clazz)
			throws Exception {
		return readFileToString(file, clazz, null);
	}

	/**
	 * Returns null instead of throwing when reading fails. The caller's stream is closed here as
	 * well, so it cannot be reused afterwards.
	 */
	public static byte[] readFile(InputStream is) {
		BufferedInputStream bis = new BufferedInputStream(is);
		int len = 0;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int readed = -1;
			while ((readed = bis.read(buf)) != -1) {
				bos.write(buf, 0, readed);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			closeQuiet(bis);
			closeQuiet(is);
			return null;
		} finally {
			closeQuiet(bis);
			closeQuiet(is);
		}
	}

	/**
	 * 读取文件返回base64
	 * @param is
	 * @return
	 */
	public static String readFileToBase64(InputStream is) {
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int readed = -1;
			while ((readed = bis.read(buf)) != -1) {
				bos.write(buf, 0, readed);
			}
			// Same chunked read as readFile(InputStream), then Base64 of all bytes; any exception
			// is printed and gives null.
			return Base64.encode(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuiet(bis);
			closeQuiet(is);
		}
	}

	public static byte[] readFile(String file) throws Exception {
		// A null class makes createFile search FileUtils' class path.
		File f = createFile(file, null);
		InputStream is = null;
		int len = (int) f.length();
		try {
			is = new FileInputStream(f);
			byte[] content = new byte[len];
			int readen = 0;
			int readed = -1;
			while (readen < len) {
				readed = is.read(content, readen, len - readen);
				readen += readed;
			}
			return content;
		} finally {
			closeQuiet(is);
		}
	}

	/**
	 * 根据原始文件路径搜索文件，不存在则从class path 中寻找，如果还找不到则抛出FileNotFoundException
	 * @param file
	 *            按此绝对路径或相对路径寻找文件
	 * @clazz 调用该方法的类
	 * @return 找到的文件
	 * @throws java.io.FileNotFoundException
	 */
	public static File createFile(String file, Class clazz)
			throws FileNotFoundException {
		// The literal path wins; the class path is consulted only when nothing exists at that
		// path.
		File f = new File(file);
		if (f.exists()) {
			return f;
		}
		if (clazz == null)
			clazz = FileUtils.class;
		URL url = clazz.getClassLoader().getResource(file);
		if (url != null) {
			try {
				// toURI turns escapes such as %20 back into real characters; a URI with a scheme
				// other than file, such as an entry inside a jar, makes the File constructor
				// throw, and the raw URL path is used instead.
				f = new File(url.toURI());
			} catch (Exception e) {
				f = new File(url.getPath());
			}
		}
		// Reached with the original missing path when no resource was found, or with a resource
		// path that is not an existing file, so both cases end in FileNotFoundException.
		if (!f.exists()) {
			throw new FileNotFoundException(file + " " + "can not find anywhere");

		}
		return f;
	}

	public static InputStream createFileInputStream(String file, Class clazz)
			throws FileNotFoundException {
		// Unlike createFile, a missing resource returns null rather than throwing, and a jar entry
		// can still be read because the stream comes from the loader.
		File f = new File(file);
		if (f.exists()) {
			return new FileInputStream(f);
		}
		if (clazz == null)
			clazz = FileUtils.class;

		return clazz.getClassLoader().getResourceAsStream(file);
	}

	/**
	 * 文件存储
	 * 
	 * @param data
	 * @param os
	 */
	public static void saveFile(byte[] data, OutputStream os) {
		// Closes both the buffer and the caller's stream; write errors are printed, not thrown.
		BufferedOutputStream bos = new BufferedOutputStream(os);
		try {
			bos.write(data);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuiet(bos);
			closeQuiet(os);
		}
	}

	/**
	 * 文件存储
	 * 
	 * @param content
	 * @param name
	 * @throws Exception
	 */
	public static void saveFile(byte[] content, String name) throws Exception {
		// Missing parent directories are created first; FileOutputStream truncates an existing
		// file, so its old contents are replaced.
		File file = new File(name);
		File fileParent = file.getParentFile();
		if (fileParent != null && !fileParent.exists()) {
			fileParent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(name);
			fos.write(content);
			fos.flush();
		} finally {
			closeQuiet(fos);
		}
	}

	public static Properties loadClassPathProperties(String fileName)
			throws IOException {
		Properties properties = new Properties();
		// Looks only on FileUtils' class path; a missing resource leaves in null, and
		// Properties.load then throws NullPointerException.
		InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(
				fileName);
		try {
			properties.load(in);
		} finally {
			closeQuiet(in);
		}
		return properties;
	}

	public static Properties loadClassPathProperties(String fileName,
			Class clazz) throws IOException {
		Properties properties = new Properties();
		// Here clazz is used directly, with no FileUtils default.
		InputStream in = clazz.getClassLoader().getResourceAsStream(fileName);
		try {
			properties.load(in);
		} finally {
			closeQuiet(in);
		}
		return properties;
	}

	public static String getCurrentClassName(Class clazz) {
		// Keeps the text after the last dot of the binary name: a.b.Outer$Inner gives Outer$Inner,
		// and a name with no dot is returned whole because lastIndexOf gives -1.
		String simpleName = clazz.getName().substring(
				clazz.getName().lastIndexOf(".") + 1);
		return simpleName;
	}

	public static InputStream searchFile(String file) throws Exception {
		// A failure to open the path is swallowed so the class path is tried next; the returned
		// stream is open and the caller must close it.
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		if (null == is) {
			is = FileUtils.class.getClassLoader().getResourceAsStream(file);
		}
		if (is == null) {

			throw new Exception("Can not find " + file + " anywhere");
		}
		return is;
	}

	/**
	 * 删除文件
	 * @param path
	 * @param filename
	 */
	public static void delFile(String path, String filename) {
		// Only an existing regular file is deleted; directories and missing names are ignored, and
		// the result of delete is not reported.
		File file = new File(path + "/" + filename);
		if (file.exists() && file.isFile())
			file.delete();
	}

	public static void deleteFile(String file) {
		File f = new File(file);
		if (f.exists() && f.isFile())
			f.delete();
	}

	/**
	 * Copies length bytes starting at byte from of src into des, which FileOutputStream truncates
	 * first.
	 */
	public void copyFile(File src, int from, int length, File des)
			throws IOException {
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(des);
		try {
			srcChannel = fis.getChannel();
			destChannel = fos.getChannel();
			srcChannel.transferTo(from, length, destChannel);
		} finally {
			// Closing each stream also closes its channel, so the later channel closes find them
			// already closed.
			closeQuiet(fis);
			closeQuiet(fos);
			closeQuiet(srcChannel);
			closeQuiet(destChannel);
		}

	}

	public void copyFile(File src, File des) throws IOException {
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(des);
		try {
			srcChannel = fis.getChannel();
			destChannel = fos.getChannel();
			// Transfers the source from position 0 for its full current size.
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		} finally {
			closeQuiet(fis);
			closeQuiet(fos);
			closeQuiet(srcChannel);
			closeQuiet(destChannel);
		}
	}

	/**
	 * 文件复制
	 * @param src
	 * @param des
	 * @throws IOException
	 */
	public static void copyFile(String src, String des) throws IOException {
		File fileSrc = new File(src);
		if (!fileSrc.exists()) {
			// A missing source ends the call silently, leaving des untouched.
			return;
		}
		FileChannel input = null;
		FileChannel output = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		// 如果目标文件存在先把该文件删除
		deleteFile(des);
		try {
			fis = new FileInputStream(new File(src));
			input = fis.getChannel();

			// 生成的目标文件路径
			File file = new File(des);
			File fileParent = file.getParentFile();
			if (fileParent != null && !fileParent.exists()) {
				fileParent.mkdirs();
			}
			fos = new FileOutputStream(new File(des));
			output = fos.getChannel();
			// Writes into the newly created, empty file starting at position 0 for the whole input
			// size.
			output.transferFrom(input, 0, input.size());
		} finally {
			closeQuiet(fis);
			closeQuiet(fos);
			closeQuiet(input);
			closeQuiet(output);
		}

	}

	/**
	 *  加载配置文件
	 * @param file
	 *            相对路徑或绝对路径
	 * @return
	 * @throws IOException
	 */
    public static Properties loadProperties(String file) throws IOException{
        InputStream in = null;
        Properties properties = new Properties();
        try {
        	in = getInputStream(file);
        	properties.load(in);
        } finally {
        	closeQuiet(in);
        }
        return properties;
    }

	/**
	 * @param file
	 *            相对路徑或绝对路径
	 * @clazz 调用该方法的类
	 * @return
	 * @throws IOException
	 *             加载时先根据原始路径加载，如果不存在则从class path 当中寻找
	 */
	public static Properties loadProperties(String file, Class clazz)
			throws IOException {
		InputStream in = null;
		Properties properties = new Properties();
		try {
			in = getInputStream(file, clazz);
			properties.load(in);
		} finally {
			closeQuiet(in);
		}
		return properties;
	}

	/**
	 * @param file
	 *            先根据路径数组前后顺序，按照绝对路径或相对路径寻找配置文件，如果不存在则按照class path方式加载(可以是jar包内)
	 * @return
	 * @throws IOException
	 */
    public static Properties loadProperties(String[] file) throws IOException{
        // Every name is tried as a file, in array order, before any is tried on the class path;
        // with {"a.properties","conf/b.properties"} and only conf/b.properties on disk, that file
        // is loaded even if a.properties is a class-path resource.
        InputStream in = null;
        try {
            for (int i = 0; i < file.length; i++) {
                File f = new File(file[i]);
                if (f.exists()) {
                    in = new FileInputStream(f);
                    break;
                }
            }
            //如果找不到文件
            if (in == null) {
                for (int i = 0; i < file.length; i++) {
                    in = FileUtils.class.getClassLoader().getResourceAsStream(file[i]);
                    if (in != null) {
                        break;
                    }
                }
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            in.close();
        }
    }

	/**
	 * Returns null when the name is neither an existing file nor a resource; the caller owns the
	 * stream.
	 */
	public static InputStream getInputStream(String file) throws IOException {
		File f = new File(file);
		if (f.exists()) {
			return new FileInputStream(f);
		} else {
			return FileUtils.class.getClassLoader().getResourceAsStream(file);
		}
	}

	public static InputStream getInputStream(String file, Class clazz)
			throws IOException {
		File f = new File(file);
		if (f.exists()) {
			return new FileInputStream(f);
		} else {
			// A null clazz falls back to FileUtils, as in createFile.
			if (clazz == null)
				clazz = FileUtils.class;
			return clazz.getClassLoader().getResourceAsStream(file);
		}
	}

	/**
	 *  根据原始路径搜寻，没有找到则从class path中寻找
	 * @param file
	 *            原始路径
	 * @return
	 */
	public static String searchPath(String file) {
		// Gives the absolute path of an existing file, or the raw URL path of a class-path
		// resource, or null when neither exists.
		File f = new File(file);
		if (f.exists()) {
			return f.getAbsolutePath();
		} else {
			URL url = FileUtils.class.getClassLoader().getResource(file);
			if (url != null) {
				return url.getPath();
			}
		}
		return null;
	}

	public static void appendFile(byte[] content, String name)
			throws IOException {
		File file = new File(name);
		File fileParent = file.getParentFile();
		if (fileParent != null && !fileParent.exists()) {
			fileParent.mkdirs();
		}
		file.createNewFile();
		FileOutputStream fos = null;
		try {
			// The true flag opens in append mode, so content goes after the bytes already in the
			// file.
			fos = new FileOutputStream(name, true);
			fos.write(content);
			fos.flush();
		} finally {
			closeQuiet(fos);
		}
	}

	// Helpers

	public static void closeQuiet(InputStream is) {
		// Null is skipped and close errors are swallowed, so a close in a finally block never
		// replaces an exception from the try body.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static void closeQuiet(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static void closeQuiet(FileChannel c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static void closeQuiet(Reader is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
