/*
 * Runs BaseVerify on a home whose config folder holds only nsadmin.xml and expects a failure
 * naming the missing service.xml and keystore.xml but not the file that is present. The shared
 * Global server home is swapped for the temp folder and restored in finally, so later tests see
 * the original.
 */
package cn.com.brivotia.netsign;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseVerifyTest {

	@Test
	void namesTheConfigFilesTheHomeLacks(@TempDir Path home) throws Exception {
		Files.createDirectories(home.resolve("config"));
		Files.write(home.resolve("config/nsadmin.xml"), "<admin/>".getBytes());
		String before = Global.getInstance().getServerHome();
		Global.getInstance().setServerHome(home.toString());
		try {
			VerifyException e = assertThrows(VerifyException.class, () -> new BaseVerify().verify());
			assertTrue(e.getMessage().contains("service.xml") && e.getMessage().contains("keystore.xml"), e.getMessage());
			assertTrue(!e.getMessage().contains("nsadmin.xml"), e.getMessage());
		} finally {
			Global.getInstance().setServerHome(before);
		}
	}
}
