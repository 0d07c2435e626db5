/*
 * Reads configuration in two ways: single keys from the "isc" resource bundle, and whole ".ini"
 * property files looked up first on the classpath, then on disk.
 */
package cn.com.brivotia.netsign.isc.property;

import cn.com.brivotia.netsign.isc.util.IscUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class IscProperties {
    private final static String SEP = "/";

    private final static String DEFAULT_END = ".ini";

    private ResourceBundle rb;

    public String iscGetProperty(String property) {
        // The bundle is fetched again on every call, and a missing key makes getString throw
        // MissingResourceException.
        rb = ResourceBundle.getBundle("isc");
        String value = rb.getString(property);
        return value;
    }

    public static Properties getProperty(String path, String fileName)
            throws Exception {
        Properties p = new Properties();
        if (!fileName.endsWith(DEFAULT_END))
            fileName += DEFAULT_END;
        InputStream in = IscProperties.class.getClassLoader()
                .getResourceAsStream(fileName);
        // The classpath lookup wins, and the directory is used only when it fails: path "conf"
        // with name "app" opens the file "conf/app.ini".
        if (in == null) {
            if (!IscUtils.isBlank(path)) {
                if (!path.endsWith(SEP))
                    path += SEP;
                fileName = path + fileName;
            }

            in = new FileInputStream(fileName);
        }

        p.load(in);
        in.close();
        return p;
    }

}
