/*
 * Checks how shell scripts are started, both through ShellUtil and through ExternServer's Start
 * and Stop scripts. Each test first writes a small sh script into a per-test temporary folder and
 * then runs it. The ExternServer tests rely on the scripts writing a RunFlag file beside
 * themselves, in the folder the server was given.
 */
package cn.com.brivotia.netsign.base.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import cn.com.brivotia.netsign.base.ExternServer;
import cn.com.brivotia.netsign.base.ExternServerException;
import cn.com.brivotia.netsign.base.processors.util.ShellUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shell scripts run by ShellUtil and by ExternServer (the CRL download program's Start/Stop scripts), in a temp folder. */
class ScriptRunTest {

	@TempDir
	Path dir;

	/**
	 * Writes the body under a /bin/sh shebang and marks the file executable so it can be run
	 * directly; the boolean result of setExecutable is not checked.
	 */
	private Path script(String name, String body) throws Exception {
		Path p = Files.write(dir.resolve(name), ("#!/bin/sh\n" + body + "\n").getBytes("US-ASCII"));
		p.toFile().setExecutable(true);
		return p;
	}

	@Test
	void shellUtilPassesAParameterWithASpaceAsOneArgument() throws Exception {
		// The script prints its argument count and its first argument, so "1:a b" proves the
		// parameter was not split at the space.
		Process p = ShellUtil.exec(script("args.sh", "echo \"$#:$1\"").toString(), new String[] { "a b" }, dir.toString());
		assertEquals("1:a b", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
		p.waitFor();
	}

	@Test
	void externServerStopThatFailsThrows() throws Exception {
		// Only the Stop script exists, and it leaves RunFlag1 in the RunFlag file; StopService is
		// expected to throw after reading that.
		script("StopX.sh", "echo RunFlag1 > \"$(dirname \"$0\")/RunFlag\"");
		ExternServer server = new ExternServer("X", dir.toString(), 2000, "RunFlag", 100);
		assertThrows(ExternServerException.class, () -> server.StopService("x.conf"));
	}

	@Test
	void externServerStartThatWritesMuchToStderrReturns() throws Exception {
		// Writes 200000 bytes to stderr; if nobody read that stream, the child could block once
		// the pipe buffer fills. The preemptive 20-second timeout turns such a hang into a
		// failure.
		script("StartX.sh", "echo started\nhead -c 200000 /dev/zero >&2\necho RunFlag0 > \"$(dirname \"$0\")/RunFlag\"");
		ExternServer server = new ExternServer("X", dir.toString(), 2000, "RunFlag", 100);
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> server.StartService("x.conf"));
	}
}
