/*
 * Stand-in for the registration server that RegisterTask posts the registration form to, which
 * cannot be had here. It listens on this machine's loopback address only and keeps the
 * registrations it accepts, one per e-mail: a form with name, email and serialstring for a new
 * e-mail is registered (200), one for an e-mail already registered is refused (409), one missing
 * any of those fields is refused (400). A test points RegisterTask at it with the system property
 * garlera.register.url (see url()).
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
import java.util.concurrent.ConcurrentHashMap;

public final class RegistrationServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

	/** Starts listening on a free loopback port. */
	public RegistrationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> fields = new HashMap<>();
			try (InputStream in = exchange.getRequestBody()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			int status = 200;
			for (String field : new String[] { "name", "email", "serialstring" })
				if (fields.getOrDefault(field, "").isEmpty())
					status = 400;
			if (status == 200 && registrations.putIfAbsent(fields.get("email"), fields) != null)
				status = 409;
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

	/** The form fields registered under an e-mail, or null. */
	public Map<String, String> registered(String email) {
		return registrations.get(email);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
