// Stand-in for the news site gadgetfeed.example, which can't be reached here: an HTTP server on a free
// port on localhost that serves the files under stubs/site by the request's path. The app keeps its own
// URLs and reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort).
package gadgetfeed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsSite {
	/** Replies served in place of a path's file, by path. */
	public static final Map<String, String> replaced = new ConcurrentHashMap<>();
	private static HttpServer server;

	/** Starts the site once and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			Path root = Paths.get("stubs/site").toAbsolutePath();
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				Path file = root.resolve(path.substring(1)).normalize();
				byte[] body = null;
				if (replaced.containsKey(path))
					body = replaced.get(path).getBytes(StandardCharsets.UTF_8);
				else if (file.startsWith(root) && Files.isRegularFile(file))
					body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				exchange.close();
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
