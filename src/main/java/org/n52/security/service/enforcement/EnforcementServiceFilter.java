/*
 * Servlet filter that sends every request to a single enforcement point and writes that point's
 * answer to the response. init takes the endpoint from the filter's configuration. doFilter builds
 * a secured request from the current request against that endpoint and passes it, with the
 * thread's current authentication context, to the enforcement service. It never calls the filter
 * chain, so handling ends here.
 */
package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.util.TransferableServletWriter;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.SecurityConfigDelegatingServletFilter;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;

public class EnforcementServiceFilter extends SecurityConfigDelegatingServletFilter {

	private PolicyEnforcementServiceImpl m_policyEnforcementService;

	/**
	 * The enforcement point's endpoint is <code>&lt;filter name&gt;.endpoint</code>; each request's
	 * query and body go there and the answer is written back.
	 */
	@Override
	protected void init(final FilterConfig filterConfig, final ServiceConfig serviceConfig,
			final SecurityConfig secConfig) {
		// The endpoint property is cast to String and becomes the enforcement service's endpoint.
		m_policyEnforcementService = new PolicyEnforcementServiceImpl((String) serviceConfig
				.getProperties().get("endpoint"), null);
	}

	@Override
	protected void doFilter(final HttpServletRequest req, final HttpServletResponse resp,
			final FilterChain chain) throws IOException, ServletException {
		final AuthenticationContext authCtx = AuthenticationContextUtil
				.getCurrentAuthenticationContext();
		// The request view is built with a null enforcement point id and an empty path, since the
		// target comes only from the configured endpoint.
		final ForwardingSecuredServiceRequestBuilder requestBuilder = new ForwardingSecuredServiceRequestBuilder(
				new WSSRequestUrl(null, null, "", null));
		requestBuilder.setProtectedServiceEndpoint(new URL(m_policyEnforcementService.getEndpoint()));
		final SecuredServiceRequest securedRequest = requestBuilder.build(req, resp);
		try {
			new TransferableServletWriter(m_policyEnforcementService.doService(securedRequest,
					authCtx)).write(resp);
		} catch (final ServiceException e) {
			// Unlike the web processor, a ServiceException is rethrown for the container to handle
			// rather than written to the response.
			throw new ServletException(e);
		}

	}

}
