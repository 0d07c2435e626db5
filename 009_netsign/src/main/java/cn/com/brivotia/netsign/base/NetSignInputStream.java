package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类为签批对象提供输入流和文件名
 * 
 */
public class NetSignInputStream {
    private InputStream in;

    private String fileName;

    private File file;

    /**
     * Instances come only from the factory methods. Either a file or a stream is set, never both.
     */
    private NetSignInputStream() {
    }

    private static  Date now = new Date();

    private static  SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 从File生成
     * 
     * @param file
     *            输入文件
     * @return NetSignInputStream 输入流
     */
    public static NetSignInputStream createNetSignInputStream(File file) {
        NetSignInputStream nsin = new NetSignInputStream();
        nsin.file = file;
        nsin.fileName = file.getName();
        return nsin;
    }

    /**
     * 从InputStream生成
     * 
     * @param in
     *            输入流
     * @return NetSignInputStream 输入流
     */
    public static NetSignInputStream createNetSignInputStream(InputStream in) {
        NetSignInputStream nsin = new NetSignInputStream();
        nsin.in = in;
        // The timestamp plus a 64-bit random magnitude gives a name such as
        // "20240101120000_123456". The static Date and format are shared by all calls, so they are
        // used only while holding the lock on format.
        String stamp;
        synchronized (format) {
            now.setTime(System.currentTimeMillis());
            stamp = format.format(now);
        }
        SecureRandom random = new SecureRandom();
        byte[] bs = new byte[8];
        random.nextBytes(bs);
        nsin.fileName = new StringBuffer(stamp).append("_").append(
            new BigInteger(bs).abs().toString(10)).toString();
        return nsin;
    }

    /**
     * Opens the file lazily on first call and reuses it afterwards. Returns null if opening fails.
     */
    public InputStream getInputStream() {
        if (in == null && file != null) {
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
