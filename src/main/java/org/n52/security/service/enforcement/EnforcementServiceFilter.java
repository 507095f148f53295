package org.n52.security.service.enforcement;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.config.support.SecurityConfigDelegatingServletFilter;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;

/**
 * Passes the current authentication context to the policy enforcement service and rethrows service
 * errors as ServletException.
 */
public class EnforcementServiceFilter extends SecurityConfigDelegatingServletFilter {

	private PolicyEnforcementServiceImpl m_policyEnforcementService;

	@Override
	protected void doFilter(final HttpServletRequest req, final HttpServletResponse resp,
			final FilterChain chain) throws IOException, ServletException {
		// The context comes from AuthenticationContextUtil, not from the request.
		final AuthenticationContext authCtx = AuthenticationContextUtil
				.getCurrentAuthenticationContext();
		final SecuredServiceRequest securedRequest = null;
		try {
			m_policyEnforcementService.doService(securedRequest, authCtx);
		} catch (final ServiceException e) {
			throw new ServletException(e);
		}

	}

}
