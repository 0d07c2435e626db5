/*
 * Keeps a small keyed scratch file shared across the JVM. writeLogToTemp appends lines of the form
 * "appType|logInfo"; readLogById later returns the text stored under a key and rewrites the file
 * without that line, so each stored entry can be read back once.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.ContextInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileUtil {

    /**
     * Kept in the server's log folder (the working directory while none is set): every caller in
     * the JVM appends to and rewrites this same file; writeLogToTemp and readLogById are
     * synchronized on the class.
     */
    private static final String tempLogFile = "sys_temp.txt";
    public static final String Batch_Upload_Bank_Name = "pbc402";
    public static final String Batch_Upload_Row = "401";

    public static synchronized boolean writeLogToTemp(String logInfo, String appType) {
        return writeFile(appType + "|" + logInfo,
                true);
    }

    /**
     * ifadded true appends to the file; false truncates and replaces its content. Write errors are
     * printed to stderr and not rethrown.
     */
    private static boolean writeFile(String context, boolean ifadded) {
        boolean writeSuccess = true;
        try {
            FileWriter fw = new FileWriter(new File(ContextInitializer.getLoggerDirectory(), tempLogFile), ifadded);
            fw.write(context + "\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        return writeSuccess;
    }

    // Returns the entry stored under the id and rewrites the file without it
    public static synchronized String readLogById(String id) {
        StringBuffer str = new StringBuffer();
        String logInfo = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(ContextInitializer.getLoggerDirectory(), tempLogFile)));
            String tempString = null;
            // Blank lines are dropped from the rewritten file and lines without "|" are kept
            // untouched. Every line whose key matches is removed, and the last one's text wins.
            while ((tempString = reader.readLine()) != null) {
                if (tempString.trim().equals("")) {
                    continue;
                }
                if (tempString.contains("|")) {
                    String temp[] = tempString
                            .split("\\|");
                    if (id.equals(temp[0])) {
                        // split cuts at every "|", so only the text up to the next bar comes back:
                        // for id "7" the line "7|a|b" returns "a".
                        logInfo = temp[1];
                    } else {
                        str.append(tempString).append("\n");
                    }
                } else {
                    str.append(tempString).append("\n");
                }
            }
            // The reader is closed and nulled before the rewrite so the file is not still open for
            // reading while writeFile truncates it, and finally does not close it twice.
            reader.close();
            reader = null;
            writeFile(str.toString(), false);
        } catch (Exception e) {
            System.err.println(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // When no line matches the result is "", though the file has still been rewritten.
        return logInfo;
    }

}
