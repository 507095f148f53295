/*
 * Sends a SecuredServiceRequest to its target URL with Apache Commons HttpClient and wraps the
 * answer's content type and bytes in a Transferable. An I/O failure becomes a ServiceException.
 * The locator creates a new instance per lookup, so endpoint and scheme stay fixed per instance.
 */
package org.n52.security.service.wss;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferable;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.enforcement.chain.SecuredServiceRequest;

/**
 * An enforcement point: the endpoint of its protected service, to which it sends the requests it
 * is given, and its redirection authentication scheme.
 */
public class PolicyEnforcementServiceImpl {

	private final String m_endpoint;
	private final String m_redirectionAuthenticationScheme;

	public PolicyEnforcementServiceImpl(final String endpoint,
			final String redirectionAuthenticationScheme) {
		m_endpoint = endpoint;
		m_redirectionAuthenticationScheme = redirectionAuthenticationScheme;
	}

	public String getEndpoint() {
		return m_endpoint;
	}

	public String getRedirectionAuthenticationScheme() {
		return m_redirectionAuthenticationScheme;
	}

	/**
	 * Sends the request to its target URL, over the connection manager in its
	 * "http.apache.connectionManager" attribute when there is one, and returns the answer.
	 */
	public Transferable doService(final SecuredServiceRequest request,
			final AuthenticationContext authCtx) throws ServiceException {
		// The attribute must be absent or hold an HttpConnectionManager; without it each call
		// builds a client with its own default manager.
		final HttpConnectionManager connectionManager = (HttpConnectionManager) request
				.getAttributeValue("http.apache.connectionManager");
		final HttpClient client = connectionManager == null ? new HttpClient() : new HttpClient(
				connectionManager);
		final HttpMethod method;
		// Method names compare ignoring case; every method other than POST is sent as a GET
		// without body.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			final PostMethod post = new PostMethod(request.getTargetUrl());
			post.setRequestEntity(new ByteArrayRequestEntity(request.getBody(), request
					.getContentType()));
			method = post;
		} else {
			method = new GetMethod(request.getTargetUrl());
		}
		try {
			// The status code is not inspected; whatever body comes back becomes the answer.
			client.executeMethod(method);
			final Header contentType = method.getResponseHeader("Content-Type");
			// A response without Content-Type gives a null content type.
			return new SimpleTransferable(contentType == null ? null : contentType.getValue(),
					method.getResponseBody());
		} catch (final IOException e) {
			// Example: with nothing listening, the message reads "Protected service not reachable:
			// Connection refused", as EnforcementTest expects.
			throw new ServiceException("Protected service not reachable: " + e.getMessage(), e);
		} finally {
			// Runs after the body has been read, and also on failure, so the connection goes back
			// to its manager.
			method.releaseConnection();
		}
	}
}
