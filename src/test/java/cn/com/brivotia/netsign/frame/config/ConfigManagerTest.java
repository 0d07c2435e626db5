/*
 * Tests the static configuration loader against XML and properties files written into a temporary
 * folder. It reads back admin, service, key store and extension settings, and checks that absent
 * files give empty or null results. It also checks that load does nothing once a folder has been
 * read, while reload rereads it. Finally it checks that a parsed weak-algorithm file refuses the
 * uses it turns off. Because the loaded state is static and shared within the JVM, every test is
 * followed by a restore step.
 */
package cn.com.brivotia.netsign.frame.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import cn.com.brivotia.netsign.crypto.weekalg.AlgorithmParamter;
import cn.com.brivotia.netsign.crypto.weekalg.WeekAlgorithmException;
import cn.com.brivotia.netsign.crypto.weekalg.WeekAlgorithmList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {

    /**
     * Writes the text with Files.writeString, so it is encoded as UTF-8.
     */
    private static void write(Path dir, String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
    }

    /**
     * Builds a minimal service.xml with one service, ns1, on the given port. It also carries an
     * access log with size and rollback, and a signature config pairing SHA256 with RSA under the
     * sign-cert alias "sign".
     */
    private static String service(int port) {
        return "<services><access-log file=\"a.log\" size=\"1MB\" rollback=\"3\"/>"
                + "<service name=\"ns1\"><ip>127.0.0.1</ip><port>" + port + "</port><timeout>30</timeout>"
                + "<signature-config><algorithm digest=\"SHA256\" signature=\"RSA\"/><sign-cert alias=\"sign\"/></signature-config>"
                + "</service></services>";
    }

    /**
     * ConfigManager is static: give a server started by other tests of this JVM (TestServer) its own config back.
     */
    @AfterEach
    void restoreConfig() throws Exception {
        // TestServer is looked up by name, so this class compiles and runs when it is absent. Only
        // ClassNotFoundException is swallowed; any other reflection failure fails the test.
        // Without a home, ExtendedConfig.load(null) is the reset.
        File home = null;
        try {
            home = (File) Class.forName("cn.com.brivotia.netsign.TestServer").getMethod("home").invoke(null);
        } catch (ClassNotFoundException e) {
        }
        if (home != null)
            ConfigManager.reload(new File(home, "config").getPath());
        else
            ExtendedConfig.load(null);
    }

    @Test
    void loadReadsTheFolderAndDefaultsAbsentFiles(@TempDir Path dir) throws Exception {
        // Only these four files are written; trust, download-server and BJCP files are left out on
        // purpose, for the checks below.
        write(dir, "extension.properties", "jmxMonitorLevel=full\n");
        write(dir, "nsadmin.xml", "<nsadmin><ip>127.0.0.1</ip><port>40123</port><timeout>5</timeout></nsadmin>");
        write(dir, "service.xml", service(40124));
        write(dir, "keystore.xml", "<keystore><store file=\"s.jks\" password=\"p\"/><key alias=\"sign\" mode=\"soft\"/></keystore>");

        ConfigManager.reload(dir.toString());

        assertEquals("full", ExtendedConfig.getJmxMonitorLevel());
        assertEquals(40123, ConfigManager.getAdmin().getPort());
        // The XML gives a timeout of 5 and the getter returns 5000, so the value is scaled by 1000
        // on load.
        assertEquals(5000, ConfigManager.getAdmin().getTimeout());
        Service s = ConfigManager.getService().getService("ns1");
        assertEquals(40124, s.getPort());
        // The digest is looked up by the signature algorithm it was paired with in
        // signature-config.
        assertEquals("SHA256", s.getSigDigestAlg("RSA"));
        assertEquals("a.log", ConfigManager.getService().getAccessLogFile());
        assertEquals(3, ConfigManager.getService().getAccessLogRollback());
        assertEquals("s.jks", ConfigManager.getKeyStore().getStoreFile());
        assertNotNull(ConfigManager.getKeys().get("sign"));
        // absent files: no trust fields, no download servers, no BJCP keys
        assertTrue(ConfigManager.getTrustFields().isEmpty());
        assertTrue(ConfigManager.getDcServices().isEmpty());
        assertNull(ConfigManager.getBJCPKeyConfig());
    }

    @Test
    void loadIsOnceOnlyUntilReload(@TempDir Path dir) throws Exception {
        // The file is rewritten with port 40201 after the first reload, so which port is seen
        // shows whether the file was read again.
        write(dir, "service.xml", service(40200));
        ConfigManager.reload(dir.toString());
        write(dir, "service.xml", service(40201));

        // load returns without rereading because the configuration is already loaded, so the old
        // port 40200 remains.
        ConfigManager.load(dir.toString());
        assertEquals(40200, ConfigManager.getService().getService("ns1").getPort());

        ConfigManager.reload(dir.toString());
        assertEquals(40201, ConfigManager.getService().getService("ns1").getPort());
    }

    @Test
    void weekalgRefusesAnAsymmetricUseTurnedOff(@TempDir Path dir) throws Exception {
        // DSA is listed with both sign and encrypt turned off and a minimum key size of 1024.
        write(dir, "weekalg.xml", "<weekalgs><unsymmetry name=\"DSA\" sign=\"false\" encrypt=\"false\" min-key-size=\"1024\"/></weekalgs>");
        WeekAlgConfig.parse(dir.resolve("weekalg.xml").toString());

        // A verify use is not turned off, so this call must return without throwing; the test
        // fails if it throws.
        WeekAlgorithmList.isWeek(new AlgorithmParamter("DSA", "verify", 2048));
        assertThrows(WeekAlgorithmException.class, () -> WeekAlgorithmList.isWeek(new AlgorithmParamter("DSA", "sign", 2048)));
        assertThrows(WeekAlgorithmException.class, () -> WeekAlgorithmList.isWeek(new AlgorithmParamter("DSA", "encrypt", 2048)));
    }
}
