/*
 * A JUnit rule that starts a loopback JDK HttpServer on a free port before each test and stops it
 * after. Every path answers with the request method, a space, and then the raw query if there is
 * one, otherwise the request body. It returns status 200 on /echo and 404 elsewhere. lastBody and
 * lastContentType are volatile because the server's handler thread writes them and the test thread
 * reads them.
 */
package com.common.evrelin.basic.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

/** Test peer (a rule): answers "METHOD raw-query-or-body" on /echo, 404 elsewhere; keeps the last request body. */
public class EchoPeer extends ExternalResource {
	public HttpServer server;
	public volatile byte[] lastBody;
	public volatile String lastContentType;

	@Override
	protected void before() throws IOException {
		// Binding port 0 lets the system pick a free port; url() reads back the real one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The loop stops at end of stream, where read returns -1. With a non-empty buffer,
			// read does not return 0.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			lastBody = body.toByteArray();
			lastContentType = ex.getRequestHeaders().getFirst("Content-Type");
			String query = ex.getRequestURI().getRawQuery();
			byte[] answer = (ex.getRequestMethod() + " ").getBytes("GB2312");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(answer);
			// The query takes precedence: "GET ...?q=1" answers "GET q=1", while a POST without a
			// query echoes its body.
			out.write(query != null ? query.getBytes("GB2312") : lastBody);
			int status = ex.getRequestURI().getPath().equals("/echo") ? 200 : 404;
			// The answer is fully buffered first, so its exact length can be declared in the
			// headers.
			ex.sendResponseHeaders(status, out.size());
			OutputStream os = ex.getResponseBody();
			out.writeTo(os);
			os.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A URL on a local port where nothing listens. */
	public static String unreachable() throws IOException {
		// The port is bound and then released, so it was free a moment ago and nothing listens on
		// it now.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort() + "/echo";
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
