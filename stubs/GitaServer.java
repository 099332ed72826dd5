/*
 * Stand-in for the Gita maker's server, which can't be had here: a small HTTP server on this
 * machine that takes the MIDlet's feedback and serves verse text to its fetching build (build=f).
 * Start it from the project root:  java stubs/GitaServer.java
 * It listens on localhost at the port that FEEDBACK_URL and SLOKA_URL in Gita's eng.props name.
 *   POST /feedback  device=...&application=...&message=...  prints the message, answers 1 (0 when
 *                   the body has no message)
 *   POST /sloka     file=/full/t_2_1  answers that resource's text, each ';' (the resources' mark
 *                   for a line break) sent as a line break, or 0 where there is none
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GitaServer {

	static final int PORT = 8642;
	static final Path RESOURCES = Paths.get("001_Gita", "src", "main", "resources").toAbsolutePath();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/feedback", exchange -> {
			String body = read(exchange);
			// The message comes last and as typed, so it is all that follows "message=".
			int at = body.indexOf("message=");
			String message = at < 0 ? "" : body.substring(at + "message=".length());
			if (!message.isEmpty()) {
				System.out.println("feedback from " + field(body, "device") + " for "
						+ field(body, "application") + ": " + message);
			}
			answer(exchange, message.isEmpty() ? "0" : "1");
		});
		server.createContext("/sloka", exchange -> {
			String body = read(exchange);
			Path file = RESOURCES.resolve(body.startsWith("file=/") ? body.substring(6) : "").normalize();
			boolean found = file.startsWith(RESOURCES) && Files.isRegularFile(file);
			answer(exchange, found ? new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).replace(';', '\n') : "0");
		});
		server.start();
		System.out.println("Gita stand-in server on http://localhost:" + PORT);
	}

	static String field(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return "";
	}

	static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
