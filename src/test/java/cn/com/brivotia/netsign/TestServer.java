package cn.com.brivotia.netsign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.stream.Stream;

/**
 * The server of the tests, started once per JVM (its state is static): a copy of the shipped home
 * 009_netsign/home in a temp folder, with the service and admin ports moved to free loopback ports and
 * the paths of resources.xml and admin.xml (store-path) made absolute (the server reads them from the
 * working directory).
 */
public final class TestServer {
	private static Path home;
	private static int servicePort;
	private static int adminPort;
	private static String startLog;

	private TestServer() {
	}

	/** Starts the server unless it runs already; returns the start-up messages. */
	public static synchronized String start() throws Exception {
		// home is set only after main and the log read succeed, so a failed start is tried again
		// on the next call.
		if (home != null) {
			return startLog;
		}
		// Ports are chosen first so the copied config files can be rewritten with them.
		servicePort = freePort();
		adminPort = freePort();
		Path copy = copyHome(servicePort, adminPort);

		// The server takes its home from this property, so it must be set before main.
		System.setProperty(Global.SERVER_HOME_SYSTEM_VARIABLE, copy.toString());
		Path log = copy.resolve("start.log");
		// main returns once started. The start-up messages are then read from the log file named
		// here.
		NetSignServer.main(new String[] { "-start", log.toString() });
		startLog = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
		home = copy;
		return startLog;
	}

	/**
	 * A copy of the shipped home in a temp folder, with the service and admin ports moved to these and the paths of
	 * resources.xml and admin.xml made absolute.
	 */
	public static Path copyHome(int servicePort, int adminPort) throws Exception {
		Path shipped = Paths.get("009_netsign/home");
		Path copy = Files.createTempDirectory("netsign-home");
		// Files.walk lists a directory before its contents, so every directory exists before files
		// are copied into it.
		try (Stream<Path> files = Files.walk(shipped)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = copy.resolve(shipped.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		// Replacement matches the exact text <port>40000</port> or <port>40001</port>. If the
		// shipped value differs, the port silently stays unchanged.
		setPort(copy.resolve("config/service.xml"), 40000, servicePort);
		setPort(copy.resolve("config/nsadmin.xml"), 40001, adminPort);
		// Relative data/ and logs/ paths are made absolute because the server resolves them
		// against the working directory, not the copy.
		replace(copy.resolve("config/resources.xml"), "value=\"data/", "value=\"" + copy + "/data/");
		replace(copy.resolve("config/resources.xml"), "value=\"logs/", "value=\"" + copy + "/logs/");
		replace(copy.resolve("config/admin.xml"), "<store-path>store</store-path>",
				"<store-path>" + copy.resolve("store") + "</store-path>");
		return copy;
	}

	/** The port of the service "NetSign". */
	public static int servicePort() {
		return servicePort;
	}

	public static int adminPort() {
		return adminPort;
	}

	/** The server's home; null until started. */
	public static synchronized File home() {
		return home == null ? null : home.toFile();
	}

	/** The running server's key store store/server.jks (password 11111111). */
	public static KeyStore homeJks() throws Exception {
		KeyStore jks = KeyStore.getInstance("JKS");
		// Call only after start. With no home, the path is read relative to the working directory.
		try (FileInputStream in = new FileInputStream(new File(home(), "store/server.jks"))) {
			jks.load(in, "11111111".toCharArray());
		}
		return jks;
	}

	/** The certificate store/trust/<name> of the running server's home. */
	public static X509Certificate trustCert(String name) throws Exception {
		try (FileInputStream in = new FileInputStream(new File(home(), "store/trust/" + name))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/** The shipped agent settings 005_cn/src/main/resources/netsignagent.properties with ServerPort=40000 replaced by this port. */
	public static String agentSettings(int port) throws Exception {
		// If the shipped file no longer holds ServerPort=40000, the port stays unchanged.
		String shipped = new String(Files.readAllBytes(Paths.get("005_cn/src/main/resources/netsignagent.properties")), StandardCharsets.UTF_8);
		return shipped.replace("ServerPort=40000", "ServerPort=" + port);
	}

	/** A server in its own JVM (server state is static) on this home, once these of its ports listen. */
	public static Process startChild(Path home, int... ports) throws Exception {
		// The child gets the same classpath and native library path, its home through -D, and the
		// home as working directory. stdout and stderr both go to out.log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-D"
				+ Global.SERVER_HOME_SYSTEM_VARIABLE + "=" + home, "-Djava.library.path=" + System.getProperty("java.library.path"),
				NetSignServer.class.getName(), "-start", home + "/start.log").directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve("out.log").toFile()).start();
		// Waits up to 300 × 100 ms = 30 s per port. It returns even if a port never listens, so
		// callers must check.
		for (int port : ports)
			for (int i = 0; i < 300 && !listens(port); i++)
				Thread.sleep(100);
		return p;
	}

	private static boolean listens(int port) {
		// A port counts as listening once a connection succeeds. The connection is closed at once.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system choose. The socket is closed before returning, so the port is
		// free but not reserved.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	private static void setPort(Path file, int from, int to) throws Exception {
		replace(file, "<port>" + from + "</port>", "<port>" + to + "</port>");
	}

	private static void replace(Path file, String from, String to) throws Exception {
		String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// Rewrites the whole file in UTF-8, replacing every occurrence.
		Files.write(file, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}
}
