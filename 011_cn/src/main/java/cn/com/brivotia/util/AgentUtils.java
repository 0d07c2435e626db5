/*
 * Builds temporary-file paths under the directory named by the java.io.tmpdir property and reports
 * simple platform facts. makeRandomPath forms flag_threadId_hex.tmp from eight random bytes, loops
 * until no file exists at that path, and returns the path without creating the file.
 */
package cn.com.brivotia.util;

import cn.com.brivotia.netsign.base.util.Utils;

import java.io.File;
import java.util.Random;

public class AgentUtils {

    public static final String TMP_DIR_ENV = "java.io.tmpdir";

    public static String makeRandomPath(String flag) {
        String tmpPath = System.getProperty(TMP_DIR_ENV);
        tmpPath = (tmpPath == null ? "" : tmpPath);
        // An unset property leaves an empty prefix, so the generated name is relative to the
        // working directory.
        if (tmpPath.length() > 0 && !tmpPath.endsWith(File.separator)) {
            tmpPath = tmpPath + File.separator;
        }
        StringBuffer buf = new StringBuffer(tmpPath);
        String CON = "_";
        String tmpPlainPath;
        while (true) {
            byte[] random = new byte[8];
            new Random().nextBytes(random);
            String ranStr = Utils.toHexString(random);
            buf.append(flag).append(CON).append(Thread.currentThread().getId()).append(CON).append(ranStr).append(".tmp");
            tmpPlainPath = buf.toString();
            File f = new File(tmpPlainPath);
            if (!f.exists())
                break;
        }
        return tmpPlainPath;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").contains("Win");
    }

    public static String getTmmPath() {
        return System.getProperty(TMP_DIR_ENV) + "/";
    }

}
