package org.n52.security.service.config.support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

/**
 * A filter that is initialised with its own part of the security configuration, found by the
 * filter's name, and handles HTTP requests.
 */
public abstract class SecurityConfigDelegatingServletFilter implements Filter {

	public void init(final FilterConfig filterConfig) throws ServletException {
		final SecurityConfig secConfig = new SecurityConfig(filterConfig.getServletContext());
		// The filter's name picks its section: for filter "x", the entries "x.*" with "x."
		// removed.
		init(filterConfig, secConfig.getServiceConfig(filterConfig.getFilterName()), secConfig);
	}

	/**
	 * Does nothing; a filter that needs its configuration overrides it.
	 */
	protected void init(final FilterConfig filterConfig, final ServiceConfig serviceConfig,
			final SecurityConfig secConfig) {
	}

	public void doFilter(final ServletRequest request, final ServletResponse response,
			final FilterChain chain) throws IOException, ServletException {
		// Plain casts: a request or response that is not HTTP fails with a ClassCastException.
		doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}

	protected abstract void doFilter(HttpServletRequest req, HttpServletResponse resp,
			FilterChain chain) throws IOException, ServletException;

	/**
	 * Nothing to release.
	 */
	public void destroy() {
	}
}
