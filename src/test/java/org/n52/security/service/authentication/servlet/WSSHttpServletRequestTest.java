/*
 * Checks a request wrapper built from a mocked servlet request and a map of WSS parameters.
 * SERVICEREQUEST becomes the query or the body, DCP picks GET or POST, MIMETYPE and ENCODING drive
 * headers and parsing, and FACADEURL becomes a request attribute.
 */
package org.n52.security.service.authentication.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WSSHttpServletRequestTest {

	private final HttpServletRequest request = mock(HttpServletRequest.class);
	/**
	 * Upper-case parameter names; each test fills the map before calling build.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	private WSSHttpServletRequest build() {
		// thenReturn gives back the same single-pass enumeration on every call, so build runs once
		// per test and only the first read of each sees its values.
		when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList("Accept", "Content-Type")));
		when(request.getHeaders("Accept")).thenReturn(Collections.enumeration(Arrays.asList("a/b", "c/d")));
		when(request.getHeaders("Content-Type")).thenReturn(Collections.enumeration(Arrays.asList("text/html")));
		return WSSHttpServletRequest.build(request, params);
	}

	@Test
	public void getPresentsServiceRequestAsQueryAndParameters() throws Exception {
		// The leading "?" stays in the query string; parsing still finds a=1, b without value, c,
		// and a second a.
		params.put("SERVICEREQUEST", "?a=1&b&c=x%3Dy&a=2");
		params.put("MIMETYPE", "text/xml");
		params.put("FACADEURL", "http://facade");
		final WSSHttpServletRequest wrapped = build();
		assertEquals("GET", wrapped.getMethod());
		assertEquals("?a=1&b&c=x%3Dy&a=2", wrapped.getQueryString());
		// Names match ignoring case, and getParameter returns the first of several values.
		assertEquals("1", wrapped.getParameter("A"));
		assertArrayEquals(new String[] { "1", "2" }, wrapped.getParameterValues("a"));
		assertArrayEquals(new String[] { "" }, wrapped.getParameterValues("b"));
		// %3D is decoded, so "x%3Dy" yields "x=y".
		assertEquals("x=y", wrapped.getParameter("c"));
		assertNull(wrapped.getParameter("z"));
		// a, b and c: duplicates fold into one entry.
		assertEquals(3, wrapped.getParameterMap().size());
		assertEquals("text/xml", wrapped.getHeader("content-type"));
		assertEquals(Arrays.asList("a/b", "c/d"), Collections.list(wrapped.getHeaders("accept")));
		// A GET carries no body: length zero and an immediately empty stream.
		assertEquals(0, wrapped.getContentLength());
		assertEquals(-1, wrapped.getInputStream().read());
		verify(request).setAttribute("facadeurl", "http://facade");
	}

	@Test
	public void contentTypeHeaderIsDroppedWithoutMimeType() {
		params.put("SERVICEREQUEST", "a=1");
		final WSSHttpServletRequest wrapped = build();
		assertNull(wrapped.getHeader("Content-Type"));
		// Without MIMETYPE the original Content-Type header also disappears from the names, not
		// only from getHeader.
		assertEquals(Arrays.asList("Accept"), Collections.list(wrapped.getHeaderNames()));
		assertEquals("UTF-8", wrapped.getCharacterEncoding());
	}

	@Test
	public void postBodyIsServiceRequestInEncoding() throws Exception {
		params.put("DCP", "HTTP_POST");
		params.put("ENCODING", "ISO-8859-1");
		params.put("MIMETYPE", "application/x-www-form-urlencoded");
		params.put("SERVICEREQUEST", "a=\u00fc");
		when(request.getQueryString()).thenReturn("x=1");
		final WSSHttpServletRequest wrapped = build();
		assertEquals("POST", wrapped.getMethod());
		// For POST the original query string stays, and SERVICEREQUEST becomes the body.
		assertEquals("x=1", wrapped.getQueryString());
		assertEquals("a=\u00fc", wrapped.getReader().readLine());
		// The form body is decoded with ISO-8859-1, so ü comes back as one character.
		assertEquals("\u00fc", wrapped.getParameter("a"));
	}

	@Test
	public void postWithoutFormMimeTypeHasNoParameters() {
		params.put("DCP", "HTTP_POST");
		params.put("MIMETYPE", "text/xml");
		params.put("SERVICEREQUEST", "<GetFeature/>");
		final WSSHttpServletRequest wrapped = build();
		// Only a form-urlencoded body is parsed into parameters, and the mock's query string is
		// null.
		assertNull(wrapped.getParameter("a"));
		assertTrue(wrapped.getParameterMap().isEmpty());
	}
}
