/*
 * Packs and unpacks byte arrays with GZIP in memory and streams an input into a GZIP file, all
 * through one 8 KB copy loop; no state is kept between calls.
 */
package cn.com.brivotia.netsign.base.processors.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP packing of message payloads (client and server agree on plain GZIP) and of rotated log files.
 */
public class GZipUtil {

	public static byte[] zip(byte[] data) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		GZIPOutputStream gout = new GZIPOutputStream(bout);
		gout.write(data);
		// Must come before toByteArray: the GZIP trailer is written only on close, so reading the
		// buffer earlier gives a truncated stream.
		gout.close();
		return bout.toByteArray();
	}

	public static byte[] unzip(byte[] data) throws IOException {
		GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		copy(gin, bout);
		gin.close();
		return bout.toByteArray();
	}

	public static void zip2File(InputStream in, String fileName) throws IOException {
		GZIPOutputStream gout = new GZIPOutputStream(new FileOutputStream(fileName));
		try {
			copy(in, gout);
		} finally {
			// Closes the file too; the caller still owns and closes the input stream.
			gout.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
