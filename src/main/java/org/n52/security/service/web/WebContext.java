/*
 * Pairs a servlet request with its response, so processors and chain steps pass one object instead
 * of two.
 */
package org.n52.security.service.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request being processed and its response.
 */
public class WebContext {

	private final HttpServletRequest m_request;
	private final HttpServletResponse m_response;

	public WebContext(final HttpServletRequest request, final HttpServletResponse response) {
		m_request = request;
		m_response = response;
	}

	public HttpServletRequest getRequest() {
		return m_request;
	}

	public HttpServletResponse getResponse() {
		return m_response;
	}
}
