package org.n52.security.service.web;

import org.n52.security.authentication.AuthenticationContext;

/**
 * What the security processing of a request knows: its authentication context.
 */
public class WebSecurityProcessingContext {

	/**
	 * May be null: the web filter passes whatever the current thread holds.
	 */
	private final AuthenticationContext m_authenticationContext;

	public WebSecurityProcessingContext(final AuthenticationContext authenticationContext) {
		m_authenticationContext = authenticationContext;
	}

	public AuthenticationContext getAuthenticationContext() {
		return m_authenticationContext;
	}
}
