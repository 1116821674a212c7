/*
 * Stand-in for the app's and the map library's servers, which can't be had here: a small HTTP
 * server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps what it is sent in memory and
 * in a temporary folder, and computes every answer from the request. Each area registers its
 * endpoints from a class of its own in this package.
 *
 * Run on its own (android-all gives org.json): java -cp target/classes:<android-all jar> stubserver.StubServer [port]
 * (default 18080, where src/main/assets/config.ini points); README.md has the full command.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int DEFAULT_PORT = 18080;
	private static StubServer running;
	private static final String JVM = String.valueOf(ProcessHandle.current().pid());

	private final HttpServer server;
	/** Folder for uploaded files. */
	public final File dataDir;

	private StubServer(int port) throws IOException {
		dataDir = Files.createTempDirectory("stubserver").toFile();
		server = bind(port);
		server.setExecutor(Executors.newCachedThreadPool());
		// Another class loader's copy (each Robolectric sandbox loads its own) may hold the port: it stops on request.
		// A server of another JVM (another test run on this machine) is left running: that run waits for the port.
		server.createContext("/__stop", ex -> {
			if (!JVM.equals(params(ex, "UTF-8").get("jvm"))) {
				reply(ex, 409, "held by another JVM".getBytes("UTF-8"));
				return;
			}
			reply(ex, "stopped", "UTF-8");
			forget(this);
			new Thread(() -> server.stop(0)).start();
		});
		// Each area adds its endpoints here.
		new AppEndpoints(this);
		new MapUploadEndpoints(this);
		new MapEndpoints(this);
		new TimeEndpoints(this);
		server.start();
	}

	private static HttpServer bind(int port) throws IOException {
		for (int i = 0; ; i++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (java.net.BindException e) {
				if (i == 3000) {
					throw e;
				}
				try {
					new java.net.URL("http://127.0.0.1:" + port + "/__stop?jvm=" + JVM).openStream().close();
				} catch (IOException ignored) {
					// already stopping
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
	}

	/** A copy stopped by another (class loader or process) is forgotten, so ensureStarted takes the port back. */
	private static synchronized void forget(StubServer stopped) {
		if (running == stopped) {
			running = null;
		}
	}

	/** Starts the server on the default port once for this JVM and returns it. */
	public static synchronized StubServer ensureStarted() throws IOException {
		if (running == null) {
			running = new StubServer(DEFAULT_PORT);
		}
		return running;
	}

	public HttpServer http() {
		return server;
	}

	public static void main(String[] args) throws IOException {
		running = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stub server on 127.0.0.1:" + running.server.getAddress().getPort() + ", data in " + running.dataDir);
	}

	/** The query's and a form body's parameters, decoded in the given charset. */
	public static Map<String, String> params(HttpExchange ex, String charset) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		addPairs(map, query, charset);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			addPairs(map, new String(body(ex), "ISO-8859-1"), charset);
		}
		return map;
	}

	private static void addPairs(Map<String, String> map, String pairs, String charset) throws IOException {
		if (pairs == null || pairs.isEmpty()) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void reply(HttpExchange ex, String text, String charset) throws IOException {
		reply(ex, 200, text.getBytes(charset));
	}
}
