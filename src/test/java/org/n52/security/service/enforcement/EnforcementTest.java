/*
 * Runs the web application in embedded Jetty and sends real HTTP requests through it. A JDK
 * HttpServer plays the protected service in each test. The echo spells out method, URI,
 * Content-Type and body, and send puts status and response content type in front, so each
 * assertion shows exactly what was forwarded.
 */
package org.n52.security.service.enforcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The servlet and the filters through the shipped web.xml and security configuration, whose
 * protected services are on port 8090: there the test serves an echo of each request.
 */
public class EnforcementTest {

	private static Server jetty;
	private HttpServer protectedService;

	@BeforeClass
	public static void startWebApp() throws Exception {
		// Port 0 lets the system choose a free port; send reads it back from the first connector.
		jetty = new Server(0);
		jetty.setHandler(new WebAppContext("src/main/webapp", "/security"));
		jetty.start();
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		jetty.stop();
	}

	@Before
	public void startProtectedService() throws Exception {
		// Started per test, so one test can stop it without harming the next; the fixed port must
		// be free.
		protectedService = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
		protectedService.createContext("/", exchange -> {
			// A missing Content-Type prints as "null" and an empty body leaves a trailing space,
			// as the GET expectations show.
			final byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/echo");
			exchange.sendResponseHeaders(200, echo.length);
			exchange.getResponseBody().write(echo);
			exchange.close();
		});
		protectedService.start();
	}

	@After
	public void stopProtectedService() {
		protectedService.stop(0);
	}

	private static String send(final String path, final String contentType, final String body)
			throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
				+ ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/security" + path)
				.openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		final int status = connection.getResponseCode();
		// HttpURLConnection throws from getInputStream for status 400 and above, so the error
		// stream is read then.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return status + " " + connection.getContentType() + " "
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void servletForwardsGetWithPathAndQuery() throws Exception {
		// As WSSRequestUrlFactory splits it, the path info gives id pes1, scheme public and rest
		// /wms/caps; the echo shows that rest after /protected, with the query kept.
		assertEquals("200 text/echo GET /protected/wms/caps?SERVICE=WMS&REQUEST=GetCapabilities null ",
				send("/service/pes1/public/wms/caps?SERVICE=WMS&REQUEST=GetCapabilities", null, null));
	}

	@Test
	public void servletForwardsPostWithBody() throws Exception {
		assertEquals("200 text/echo POST /protected/wfs text/xml <GetFeature/>",
				send("/service/pes1/public/wfs", "text/xml", "<GetFeature/>"));
	}

	@Test
	public void filterForwardsRestOfTargetPath() throws Exception {
		// Only what follows the matched target path, /maps/wms, reaches the protected service.
		assertEquals("200 text/echo GET /maps/wms?LAYERS=roads null ",
				send("/secured/maps/wms?LAYERS=roads", null, null));
	}

	@Test
	public void enforcementFilterForwardsQueryAndBodyToItsEndpoint() throws Exception {
		// The /wfs after /filtered is not forwarded; the query and the POST body are.
		assertEquals("200 text/echo POST /filtered?SERVICE=WFS text/xml <GetFeature/>",
				send("/filtered/wfs?SERVICE=WFS", "text/xml", "<GetFeature/>"));
	}

	@Test
	public void unknownEnforcementPointIsNotFound() throws Exception {
		// Both routes are expected to answer 404 when no enforcement point fits.
		assertTrue(send("/service/unknown/public/wms", null, null).startsWith("404 "));
		assertTrue(send("/secured/other/wms", null, null).startsWith("404 "));
	}

	@Test
	public void unreachableProtectedServiceAnswersWithItsError() throws Exception {
		// With nothing on the port, the connection is refused; the test expects a 200 text/plain
		// answer carrying the ServiceException message.
		protectedService.stop(0);
		final String answer = send("/service/pes1/public/wms", null, null);
		assertTrue(answer, answer.startsWith("200 text/plain")
				&& answer.endsWith(" Protected service not reachable: Connection refused"));
	}
}
