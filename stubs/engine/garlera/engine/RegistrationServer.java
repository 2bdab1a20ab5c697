/*
 * Stand-in for the registration server that RegisterTask posts the registration form to, which
 * cannot be had here. It listens on this machine's loopback address only, answers every request
 * with the status it was given and keeps the form fields of the last one. A test points
 * RegisterTask at it with the system property garlera.register.url (see url()).
 */
package garlera.engine;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class RegistrationServer implements AutoCloseable {

	private final HttpServer server;
	private volatile int status = 200;
	private volatile Map<String, String> form;

	/** Starts listening on a free loopback port. */
	public RegistrationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				Map<String, String> fields = new HashMap<>();
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				form = fields;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	/** The address of its registration script. */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/cgi-local/register_playstore.py";
	}

	/** The status the next answers carry. */
	public void answer(int status) {
		this.status = status;
	}

	/** The form fields of the last request, or null. */
	public Map<String, String> form() {
		return form;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
