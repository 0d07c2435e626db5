/*
 * Wraps either a file or an already open stream behind one type, and always gives it a file name.
 * A file keeps its own name, while a raw stream gets a generated timestamp-plus-random name.
 * Instances can come only from the two factory methods, because the constructor is private.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetSignInputStream {

	private NetSignInputStream() {
	}
	
	private InputStream in;
	private String fileName;
	private File file;
	/**
	 * Shared by all instances, like the SimpleDateFormat below; both are used only while holding
	 * the lock on format.
	 */
	private static Date now = new Date();;
	private static java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
	
	public static NetSignInputStream createNetSignInputStream(File file) {
		NetSignInputStream nsin = new NetSignInputStream();
		nsin.file = file;
		nsin.fileName = file.getName();
		return nsin;
	}
	
	public static NetSignInputStream createNetSignInputStream(InputStream in) {
		NetSignInputStream nsin = new NetSignInputStream();
		nsin.in = in;

		String stamp;
		// Both shared statics are mutated and read inside this lock, because SimpleDateFormat and
		// the reused Date are not safe for concurrent use.
		synchronized (format) {
			now.setTime(System.currentTimeMillis());
			stamp = format.format(now);
		}
   
        SecureRandom random = new java.security.SecureRandom();
        byte[] bs = new byte[8];
        random.nextBytes(bs); 
        
		// BigInteger reads the 8 bytes as a signed value, and abs keeps the suffix free of a minus
		// sign, giving at most 19 digits, for example 20240101120000_123....
		nsin.fileName = stamp+"_"+new BigInteger(bs).abs().toString(10);
		return nsin;
	}
		
	public InputStream getInputStream() {
		// Opens the file lazily on first call and caches the stream, so later calls return the
		// same stream. If opening fails, the error is logged and null is returned.
		if(in == null && file != null) {
			try {
				in = new FileInputStream(file);
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
		}
		return in;
	}
	
	public String getFileName() {
		return fileName;
	}
}
