/*
 * Stand-in for a protected web service (the real one is another program): answers every request
 * with what it received, as text. Run: java stubs/ProtectedService.java 8090
 */
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ProtectedService {

	public static void main(final String[] args) throws Exception {
		final HttpServer server = HttpServer.create(
				new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			final ByteArrayOutputStream echo = new ByteArrayOutputStream();
			echo.write((exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\nContent-Type: "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n\n")
					.getBytes(StandardCharsets.UTF_8));
			exchange.getRequestBody().transferTo(echo);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, echo.size());
			exchange.getResponseBody().write(echo.toByteArray());
			exchange.close();
		});
		server.start();
	}
}
