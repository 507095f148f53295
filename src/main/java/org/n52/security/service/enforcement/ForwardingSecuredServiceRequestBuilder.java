/*
 * Turns an incoming servlet request into a SecuredServiceRequest for one enforcement point.
 * Endpoint and redirection URL are set first. build then joins the target URL and copies method,
 * content type and the whole body.
 */
package org.n52.security.service.enforcement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.enforcement.chain.SecuredServiceRequest;

/**
 * Builds the request that forwards a client's request to the protected service: the endpoint plus
 * the effective path info and query, with the client's method, content type and body.
 */
public class ForwardingSecuredServiceRequestBuilder {

	private final EnforcementServiceRequest m_request;
	/**
	 * Must be set before build, whose target URL begins with this URL's text.
	 */
	private URL m_protectedServiceEndpoint;
	private String m_redirectionAuthenticationUrl;

	public ForwardingSecuredServiceRequestBuilder(final EnforcementServiceRequest request) {
		m_request = request;
	}

	public void setProtectedServiceEndpoint(final URL protectedServiceEndpoint) {
		m_protectedServiceEndpoint = protectedServiceEndpoint;
	}

	public void setRedirectionAuthenticationUrl(final String redirectionAuthenticationUrl) {
		m_redirectionAuthenticationUrl = redirectionAuthenticationUrl;
	}

	public SecuredServiceRequest build(final HttpServletRequest req, final HttpServletResponse resp)
			throws IOException {
		String targetUrl = m_protectedServiceEndpoint + m_request.getEffectivePathInfo();
		if (req.getQueryString() != null) {
			targetUrl += "?" + req.getQueryString();
		}
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Reads the body into memory and consumes the stream, so build works once per request; a
		// GET without a body yields an empty array.
		final InputStream in = req.getInputStream();
		final byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1;) {
			body.write(buffer, 0, read);
		}
		return new SecuredServiceRequest(targetUrl, req.getMethod(), req.getContentType(),
				body.toByteArray(), m_redirectionAuthenticationUrl);
	}
}
