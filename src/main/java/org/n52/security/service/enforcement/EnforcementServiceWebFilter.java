/*
 * Wires the filter's configuration slice into one enforcement processor at init, then hands each
 * HTTP request to it with the current thread's authentication context. The slice is used twice.
 * The locator looks endpoints up in it on each request. The path mapping service reads its
 * targetPath entries once, so later edits to the slice do not change the mapping.
 */
package org.n52.security.service.enforcement;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.SecurityConfigDelegatingServletFilter;
import org.n52.security.service.enforcement.mgmt.TargetPathMappingService;
import org.n52.security.service.web.WebContext;
import org.n52.security.service.web.WebSecurityProcessingContext;
import org.n52.security.service.wss.SecurityConfigPolicyEnforcementServiceLocator;

/**
 * Starts an {@link EnforcementServiceWebProcessor} from the filter's service configuration and
 * runs it for each request; the processor writes the answer, so its chain ends there.
 */
public class EnforcementServiceWebFilter extends SecurityConfigDelegatingServletFilter {

	/**
	 * One processor per filter instance, shared by every request it handles; init must run before
	 * the first doFilter.
	 */
	private final EnforcementServiceWebProcessor m_processor = new EnforcementServiceWebProcessor();

	@Override
	protected void init(final FilterConfig filterConfig, final ServiceConfig serviceConfig,
			final SecurityConfig secConfig) {
		final SecurityConfigPolicyEnforcementServiceLocator locator = new SecurityConfigPolicyEnforcementServiceLocator();
		locator.setServiceConfig(serviceConfig);
		m_processor.setPesLocator(locator);
		// Target paths come from the "<id>.targetPath" entries of this same slice.
		m_processor.setPathMappingService(new TargetPathMappingService(serviceConfig.getProperties()));
	}

	@Override
	protected void doFilter(final HttpServletRequest req, final HttpServletResponse resp,
			final FilterChain chain) {
		// The next-step chain is a lambda that does nothing, and chain.doFilter is never called
		// here.
		m_processor.processSecure(new WebSecurityProcessingContext(AuthenticationContextUtil
				.getCurrentAuthenticationContext()), new WebContext(req, resp), webCtx -> {
				});
	}
}
