/*
 * Processing step that maps an incoming request to a policy enforcement point, lets that point
 * handle it, writes the result to the response and then continues the processor chain. doService
 * builds a request view through a new URL factory that uses the path mapping service. It looks up
 * the enforcement service by the view's id and builds a secured request. That request points at
 * the service's endpoint, carries a redirection URL ending in "/public" and holds the connection
 * manager as an attribute. An unknown id ends handling with a 404, without continuing the chain.
 */
package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.common.util.TransferableServletWriter;
import org.n52.security.enforcement.chain.InterceptorException;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.enforcement.mgmt.TargetPathMappingService;
import org.n52.security.service.web.WebContext;
import org.n52.security.service.web.WebSecurityProcessingContext;
import org.n52.security.service.web.WebSecurityProcessor;
import org.n52.security.service.web.WebSecurityProcessorChain;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.service.wss.PolicyEnforcementServiceLocator;

public class EnforcementServiceWebProcessor implements WebSecurityProcessor {

	/**
	 * Must be set before processing, since doService calls it without checking.
	 */
	private PolicyEnforcementServiceLocator pesLocator;

	private WSSRequestUrlFactory wssRequestUrlFactory = new WSSRequestUrlFactory();

	/**
	 * Passed to the enforcement service as the request attribute "http.apache.connectionManager";
	 * null if never set.
	 */
	HttpConnectionManager connectionManager;

	/**
	 * Handed to the URL factory created for each request, which uses it to derive the enforcement
	 * point id.
	 */
	TargetPathMappingService pathMappingService;

	@Override
	public void processSecure(final WebSecurityProcessingContext securityCtx,
			final WebContext webCtx, final WebSecurityProcessorChain processorChain) {
		try {
			doService(securityCtx, webCtx, processorChain);
		} catch (final IOException e) {
			// IOException, for example from sendError, is rethrown unchecked as
			// InterceptorException.
			throw new InterceptorException(
					"Could not authorize request",
					e);
		}
	}

	public void doService(final WebSecurityProcessingContext securityCtx,
			final WebContext webCtx, final WebSecurityProcessorChain processorChain)
			throws IOException {

		final HttpServletRequest req = webCtx.getRequest();
		final HttpServletResponse resp = webCtx.getResponse();

		// A new factory is created on each call, so the path mapping service is read again for
		// every request.
		final WSSRequestUrlFactory requestUrlFactory = new WSSRequestUrlFactory();
		requestUrlFactory.setTargetPathPatternMappingService(getPathMappingService());
		final EnforcementServiceRequest wssRequestUrl = requestUrlFactory.getInstance(req);

		final String pesId = wssRequestUrl.getEnforcementPointId();

		// The lookup uses only the id, with no authentication scheme.
		final PolicyEnforcementServiceImpl pes = pesLocator.locate(pesId);

		if (pes == null) {
			final String errorMessage = String
					.format("No enforcement point configuration for id <%s>",
							pesId);
			// Returning here skips the rest of the processor chain.
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, errorMessage);
			return;
		}

		final ForwardingSecuredServiceRequestBuilder requestBuilder = new ForwardingSecuredServiceRequestBuilder(
				wssRequestUrl);

		requestBuilder.setProtectedServiceEndpoint(new URL(pes
				.getEndpoint()));

		// The redirection URL is always the service URL plus "/public", e.g. ".../pes1" becomes
		// ".../pes1/public".
		requestBuilder
				.setRedirectionAuthenticationUrl(wssRequestUrl.buildServiceUrl() + "/public");

		final SecuredServiceRequest secRequest = requestBuilder.build(req, resp);

		secRequest.addAttribute(new SimpleTransferAttribute(
				"http.apache.connectionManager", getConnectionManager()));

		// The authentication context comes from the security processing context, not from a
		// thread-bound lookup.
		authorize(resp, pes, secRequest, securityCtx.getAuthenticationContext());
		// Runs after the response is written, including when authorize has written a
		// ServiceException, because authorize returns normally in that case.
		processorChain.performAccessControl(webCtx);
	}

	/**
	 *
	 * @param resp
	 *            The response the result of the enforcement is written to.
	 * @param pes
	 *            The {@link PolicyEnforcementServiceImpl} that is responsible
	 *            for processing this request.
	 * @param secRequest
	 *            The underlying {@link SecuredServiceRequest} that is to be
	 *            filtered, i.e. authorized. The secured request wraps all
	 *            relevant information about the protected service, e.g. target
	 *            URL, HTTP method, data etc.
	 * @param authCtx
	 *            The authentication context of the current request.
	 */
	public void authorize(final HttpServletResponse resp,
			final PolicyEnforcementServiceImpl pes,
			final SecuredServiceRequest secRequest,
			final AuthenticationContext authCtx) {
		final Transferable response;
		try {
			// A ServiceException does not propagate: its transferable form is written as the
			// response instead.
			response = pes.doService(secRequest, authCtx);
		} catch (final ServiceException e) {
			new TransferableServletWriter(e.getAsTransferable()).write(resp);
			return;
		}
		new TransferableServletWriter(response).write(resp);
	}

	private String buildRedirectionUrl(final EnforcementServiceRequest wssRequestUrl,
			final WSSRequestUrlFactory requestUrlFactory,
			final String redirectionAuthenticationScheme) {

		if (redirectionAuthenticationScheme == null) {
			return null;
		}
		return requestUrlFactory.buildServiceUrlForAuthScheme(
				wssRequestUrl, redirectionAuthenticationScheme);
	}

	public PolicyEnforcementServiceLocator getPesLocator() {
		return pesLocator;
	}

	public void setPesLocator(final PolicyEnforcementServiceLocator pesLocator) {
		this.pesLocator = pesLocator;
	}

	public WSSRequestUrlFactory getWssRequestUrlFactory() {
		return wssRequestUrlFactory;
	}

	public void setWssRequestUrlFactory(final WSSRequestUrlFactory wssRequestUrlFactory) {
		this.wssRequestUrlFactory = wssRequestUrlFactory;
	}

	public HttpConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public void setConnectionManager(final HttpConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public TargetPathMappingService getPathMappingService() {
		return pathMappingService;
	}

	public void setPathMappingService(final TargetPathMappingService pathMappingService) {
		this.pathMappingService = pathMappingService;
	}


}
