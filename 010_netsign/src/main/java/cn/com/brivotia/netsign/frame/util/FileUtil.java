/*
 * Reads a whole file into a byte array and closes the stream even when reading fails.
 */
package cn.com.brivotia.netsign.frame.util;

import java.io.File;
import java.io.FileInputStream;

public class FileUtil {
	public static byte[] readFile(File f) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] content = new byte[in.available()];
			int fileLength = (int) f.length();
			// read may return fewer bytes than asked for, so this loops until f.length() bytes are
			// in.
			for (int readed = 0; readed < fileLength;) {
				readed += in.read(content, readed, fileLength - readed);
			}
			return content;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {

			}
		}
	}
}
