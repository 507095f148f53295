/*
 * Builds a servlet request whose method, headers, body, parameters, encoding and content type come
 * from a map of WSS protocol parameters, not from the wrapped request. The constructor does the
 * work once. It copies the wrapped request's headers and picks the encoding, using UTF-8 when none
 * is given. It sets or removes Content-Type from MIMETYPE. Then, for the method named by DCP, it
 * fills the query string, form parameters and body from SERVICEREQUEST. The getters only read
 * these fields, except getMethod, which reads DCP from the map on every call. Instances are
 * created through build.
 */
package org.n52.security.service.authentication.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.collections.iterators.IteratorEnumeration;
import org.n52.security.common.util.KeyMatcher;
import org.n52.security.common.util.KeyValuePair;
import org.n52.security.common.util.KeyValuePairCollection;
import org.n52.security.common.util.OrderedKeyValuePairCollection;

/**
 * Wraps an {@link HttpServletRequest} and adds the WSS 2.0 protocol parameters
 * to be accessible just like normal servlet parameters.
 */
public class WSSHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * A KeyMatcher that matches the name of the
	 * Http header for the Content-Type set by WSSHttpServletRequest to the WSS
	 * protocol parameter MIMEtype.
	 */
	private final static KeyMatcher CONTENTTYPE_HEADER_KEYMATCHER = KeyMatcher
			.ignoringCase("Content-Type");

	/**
	 * Kept by reference: getMethod reads DCP from this map on every call, while all other values
	 * are copied into fields by the constructor.
	 */
	private final Map<String, String> m_wssProtocolParams;
	/**
	 * Copy of the wrapped request's headers with Content-Type adjusted; every header getter reads
	 * this instead of the wrapped request.
	 */
	private KeyValuePairCollection m_headers;
	/**
	 * Stays null unless the method is GET, or it is POST and the wrapped request carries its own
	 * query string.
	 */
	private String m_queryString;
	/**
	 * Starts empty so the parameter getters return nothing, rather than failing, when no
	 * parameters are parsed, for example for POST with a non-form MIME type.
	 */
	private KeyValuePairCollection m_formParameters = new OrderedKeyValuePairCollection();
	/**
	 * For GET an empty stream; for POST the SERVICEREQUEST text encoded with the WSS encoding.
	 */
	private InputStream m_body;
	private String m_wssEncoding;
	private String m_wssMimeType;
	/**
	 * -1 is the servlet convention for an unknown length; only GET sets 0, so POST bodies report
	 * -1.
	 */
	private int m_contentLength = -1;

	private WSSHttpServletRequest(final HttpServletRequest request,
			final Map<String, String> wssProtocolParams) {
		super(request);
		m_wssProtocolParams = wssProtocolParams;
		initHeaders(request);
		// An absent or empty ENCODING falls back to UTF-8; this encoding is used both for the POST
		// body bytes and by getReader.
		m_wssEncoding = m_wssProtocolParams.get(WSSRequestContext.PARAM_ENCODING);
		m_wssEncoding = (m_wssEncoding == null || "".equals(m_wssEncoding)) ? "UTF-8"
				: m_wssEncoding;
		m_wssMimeType = m_wssProtocolParams.get(WSSRequestContext.PARAM_MIMETYPE);
		// The Content-Type header, matched case-insensitively, takes the MIMETYPE value; without
		// MIMETYPE the copied header is deleted, so headers agree with getContentType returning
		// null.
		if (m_wssMimeType != null && !"".equals(m_wssMimeType)) {
			final KeyValuePair newProxyRequestContentTypeHeader = new KeyValuePair("Content-Type",
					m_wssMimeType);
			m_headers.updateUnique(CONTENTTYPE_HEADER_KEYMATCHER,
					newProxyRequestContentTypeHeader);
		} else {
			m_headers.delete(CONTENTTYPE_HEADER_KEYMATCHER);
		}
		// For GET, SERVICEREQUEST becomes both the query string and the parameter source, and the
		// body is empty with length 0. If DCP names any other method besides GET or POST, neither
		// branch runs: query string and body stay null, and there are no parameters.
		if (isHttpGet()) {
			// The whole SERVICEREQUEST text, e.g. "SERVICE=WMS&REQUEST=GetMap", is both the query
			// string and the source of the parameters.
			m_queryString = m_wssProtocolParams.get(WSSRequestContext.PARAM_SERVICEREQUEST);
			setFormParametersFromServiceRequest();
			m_body = new ByteArrayInputStream(new byte[0]);
			m_contentLength=0;
		} else if (isHttpPost()) {
			if (super.getQueryString() != null) {
				// If there's a query string in the request we just forward
				// it, even if method is POST or DCP param says POST.
				m_queryString = super.getQueryString();
			}
			// only form-encoded payloads are parsed into parameters
			if (m_wssMimeType != null && m_wssMimeType.contains("x-www-form")) {
				setFormParametersFromServiceRequest();
			}
			try {
				// POST needs SERVICEREQUEST in the map, since its text is turned into the body
				// bytes.
				m_body = new ByteArrayInputStream(m_wssProtocolParams.get(
						WSSRequestContext.PARAM_SERVICEREQUEST).getBytes(
								m_wssEncoding));
			} catch (final UnsupportedEncodingException e) {
				// An encoding name the JVM does not know makes construction fail with this
				// exception.
				throw new IllegalArgumentException(
						"Could not encode service request into bytes.");
			}
		}
		// A missing LICENSEREF passes null, which under the servlet API removes the attribute.
		setAttribute("licensereference", m_wssProtocolParams.get(WSSRequestContext.PARAM_LICENSEREF));
		final String wssFacadeUrl = m_wssProtocolParams.get(WSSRequestContext.PARAM_FACADEURL);
		if (wssFacadeUrl != null && wssFacadeUrl.length() > 0) {
			setAttribute("facadeurl", wssFacadeUrl);
		}
	}

	private void setFormParametersFromServiceRequest() {
		m_formParameters = parseFormParametersFromQueryString(
				m_wssProtocolParams.get(WSSRequestContext.PARAM_SERVICEREQUEST));
	}

	/**
	 * Splits on '?', '&' and whitespace, then splits each chunk at its first '=' and URL-decodes
	 * both parts; duplicates keep their order. Example: "?a=1&b=x%3Dy&c" gives (a,"1"), (b,"x=y"),
	 * (c,"").
	 */
	private KeyValuePairCollection parseFormParametersFromQueryString(String queryString) {
		final KeyValuePairCollection formParameters = new OrderedKeyValuePairCollection();
		final Pattern kvpPattern = Pattern.compile("[^?\\&\\s]+");
		final Matcher kvpMatcher = kvpPattern.matcher(queryString);
		while (kvpMatcher.find()) {
			final String kvpChunk = kvpMatcher.group();
			String key, value = "";
			// Only the first '=' splits, so "k=a=b" yields key "k" and value "a=b"; a chunk
			// without '=' gets an empty value.
			final int indexOfEqualsSign = kvpChunk.indexOf('=');
			if (indexOfEqualsSign == -1) {
				key = kvpChunk;
			} else {
				key = kvpChunk.substring(0, indexOfEqualsSign);
				value = kvpChunk.substring(indexOfEqualsSign + 1);
			}
			try {
				// Decoding always uses UTF-8, whatever ENCODING says, and turns '+' into a space.
				key = URLDecoder.decode(key, "utf-8");
				value = URLDecoder.decode(value, "utf-8");
			} catch (final UnsupportedEncodingException e) {
				throw new IllegalArgumentException(
						"Could not url-decode servicerequest parameters", e);
			}
			formParameters.add(new KeyValuePair(key, value));
		}
		return formParameters;
	}

	/**
	 * Each header value becomes its own pair, so repeated headers keep all their values in order.
	 */
	protected void initHeaders(final HttpServletRequest request) {
		m_headers = new OrderedKeyValuePairCollection();
		for (Enumeration<String> headerNames = request.getHeaderNames(); headerNames
				.hasMoreElements();) {
			String headerName = headerNames.nextElement();
			for (Enumeration<String> headerValues = request
					.getHeaders(headerName); headerValues.hasMoreElements();) {
				m_headers.add(new KeyValuePair(headerName, headerValues
						.nextElement()));
			}
		}
	}

	public static WSSHttpServletRequest build(final HttpServletRequest request,
			final Map<String, String> wssProtocolParams) {
		return new WSSHttpServletRequest(request,
				wssProtocolParams);
	}

	public String getAuthType() {
		return null;
	}

	@Override
	public String getHeader(final String name) {
		// Names match case-insensitively; an absent header gives null.
		if (!m_headers.containsKey(KeyMatcher.ignoringCase(name))) {
			return null;
		}
		return m_headers.getUnique(KeyMatcher.ignoringCase(name)).getValue();
	}

	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(m_headers.keys());
	}

	public Enumeration<String> getHeaders(final String name) {
		return Collections.enumeration(m_headers.values(KeyMatcher
				.ignoringCase(name)));
	}

	/**
	 * An absent header gives -1; a non-numeric value throws NumberFormatException.
	 */
	public int getIntHeader(final String name) {
		final String value = getHeader(name);
		if (value == null) {
			return -1;
		}
		return Integer.parseInt(value);
	}

	@Override
	public String getMethod() {
		return getHttpMethodFromDcpParam();
	}

	public String getPathTranslated() {
		return null;
	}

	public String getQueryString() {
		return m_queryString;
	}


	public String getCharacterEncoding() {
		return m_wssEncoding;
	}

	public int getContentLength() {
		return m_contentLength;
	}

	public String getContentType() {
		return m_wssMimeType;
	}

	/**
	 * Each call returns a new wrapper, but all of them read the same m_body, so bytes consumed
	 * through one, or through getReader, are gone for the next.
	 */
	public ServletInputStream getInputStream() throws IOException {
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return m_body.read();
			}
		};
	}

	@Override
	public String getParameter(final String name) {
		// Unlike usual servlet behaviour, parameter names match case-insensitively.
		if (!m_formParameters.containsKey(KeyMatcher.ignoringCase(name))) {
			return null;
		}
		return m_formParameters.getUnique(KeyMatcher.ignoringCase(name))
				.getValue();
	}

	@SuppressWarnings("unchecked")
	public Map getParameterMap() {
		final List<String> paramKeys = new ArrayList<String>(m_formParameters.keys());
		final Map<String, String[]> resultMap = new HashMap<String, String[]>(paramKeys.size());
		for (final String paramkey : paramKeys) {
			resultMap.put(paramkey, getParameterValues(paramkey));
		}
		return resultMap;
	}

	@SuppressWarnings("unchecked")
	public Enumeration getParameterNames() {
		return new IteratorEnumeration(m_formParameters.keys()
				.iterator());
	}

	/**
	 * An absent name gives an empty array rather than null.
	 */
	public String[] getParameterValues(final String name) {
		return m_formParameters
				.values(KeyMatcher.ignoringCase(name)).toArray(new String[0]);
	}

	/**
	 * Decodes the body with the WSS encoding, the same one used to encode it.
	 */
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(),
				getCharacterEncoding()));
	}

	/**
	 * Takes the text after the last '_': "HTTP_POST" gives "POST", a value without '_' is returned
	 * whole, and an absent one gives "GET". Case is kept, and the checks below use
	 * equalsIgnoreCase.
	 */
	private String getHttpMethodFromDcpParam() {
		final String wssDcpParam = m_wssProtocolParams.get(WSSRequestContext.PARAM_DCP);
		if (wssDcpParam == null || wssDcpParam.isEmpty()) {
			// DCP = HTTP GET is the default if not specified
			return "GET";
		}
		return wssDcpParam.substring(wssDcpParam.lastIndexOf("_") + 1);
	}

	private boolean isHttpGet() {
		return getHttpMethodFromDcpParam().equalsIgnoreCase("GET");
	}

	private boolean isHttpPost() {
		return getHttpMethodFromDcpParam().equalsIgnoreCase("POST");
	}
}
