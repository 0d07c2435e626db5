/*
 * Checks the licence calls backed by the native library: applyLicence writes an apply file at the
 * given path that holds the product and user names, and checkLicence, given that apply file and a
 * licence file, returns a LicenceInfo whose errNo the tests inspect.
 */
package cn.com.brivotia.netsign.licence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the native stand-in stubs/native/infoseclicence (java.library.path must name the
 * folder holding libinfoseclicence.so).
 */
class LicenceCheckerTest {

    @Test
    void applyLicenceWritesTheApplyFile(@TempDir Path dir) throws Exception {
        Path app = dir.resolve("licenceApp");

        // applyLicence reports success as a boolean, and the file it names must then exist and be
        // readable as text.
        assertTrue(LicenceChecker.applyLicence(app.toString(), "NetSign", "user1"));

        String content = Files.readString(app);
        assertTrue(content.contains("NetSign"));
        assertTrue(content.contains("user1"));
    }

    @Test
    void checkLicenceRefuses(@TempDir Path dir) throws Exception {
        Path app = dir.resolve("licenceApp");
        Path lic = dir.resolve("licence");
        // An empty user name is still accepted by applyLicence.
        assertTrue(LicenceChecker.applyLicence(app.toString(), "NetSign", ""));
        Files.writeString(lic, "any licence text");

        // The licence text is arbitrary and was not issued for this apply file, so a negative
        // errNo is the expected refusal.
        LicenceInfo info = LicenceChecker.checkLicence(app.toString(), lic.toString());

        assertTrue(info.getErrNo() < 0);
    }
}
