package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.common.util.ServletUtils;
import org.n52.security.common.util.TransferableServletWriter;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.SecurityConfigListener;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.AbstractSecurityServiceServlet;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.service.wss.PolicyEnforcementServiceLocator;
import org.n52.security.service.wss.SecurityConfigPolicyEnforcementServiceLocator;

/**
 * General proxy-able policy enforcement servlet that operates independently
 * from the protected service. It can be configured via the
 * {@link PolicyEnforcementServiceImpl} class that contains the service-specific
 * definitions for protected service and authentication service endpoints. All
 * enforcement service instances have to be made known by registering them with
 * a {@link PolicyEnforcementServiceLocator} instance that is injected into this
 * class.
 * <p>
 * The enforcement point to which a request is mapped is derived from the
 * servlet location, servlet path and path info of the request via the
 * {@link WSSRequestUrlFactory}.
 */
public class EnforcementServiceServlet extends
		AbstractSecurityServiceServlet implements SecurityConfigListener {

	private static final long serialVersionUID = 9085866663075970881L;
	private PolicyEnforcementServiceLocator m_pesLocator;
	private WSSRequestUrlFactory m_wssRequestUrlFactory = new WSSRequestUrlFactory();
	private HttpConnectionManager m_apacheConnectionManager;

	/**
	 * Locator resolution order: the service instance if it is a locator, then the
	 * "policyEnforcementServiceLocator" property, then a locator that reads the security
	 * configuration. A property of another type throws ClassCastException.
	 */
	@Override
	protected void init(final ServletConfig servletConfig, final ServiceConfig serviceConfig,
			final SecurityConfig secConfig) {


		if (serviceConfig.getInstance() instanceof PolicyEnforcementServiceLocator) {
			m_pesLocator = (PolicyEnforcementServiceLocator) serviceConfig.getInstance();
		}

		if (m_pesLocator == null) {
			m_pesLocator = (PolicyEnforcementServiceLocator) serviceConfig
					.getProperties().get("policyEnforcementServiceLocator");
		}

		if (m_pesLocator == null) {
			// still no locator given during init() -> try to lookup PES data dynamically from security configuration
			final SecurityConfigPolicyEnforcementServiceLocator securityConfigLocator = new SecurityConfigPolicyEnforcementServiceLocator();
			securityConfigLocator.setServiceConfig(serviceConfig);
			m_pesLocator = securityConfigLocator;
		}

		// Uses the "http.apache.connectionManager" property if given, else a
		// SimpleHttpConnectionManager. The same manager is attached to every request.
		m_apacheConnectionManager = (HttpConnectionManager) serviceConfig.getProperties().get("http.apache.connectionManager");
		if (m_apacheConnectionManager == null) {
			m_apacheConnectionManager = new SimpleHttpConnectionManager();
		}

	}
	/**
	 * Maps the URL to an enforcement point and scheme, locates its PES, builds the forwarded
	 * request, attaches the connection manager, then authorizes.
	 */
	protected void service(final HttpServletRequest req, final HttpServletResponse resp)
			throws ServletException, IOException {

		final WSSRequestUrl wssRequestUrl = getWssRequestUrlFactory()
		.getInstance(ServletUtils.getServletLocation(req),
		req.getServletPath(), req.getPathInfo());

		final String authenticationScheme = getWssRequestUrlFactory()
		.getAuthenticationScheme(wssRequestUrl);

		final String pesId = wssRequestUrl.getEnforcementPointId();

		final PolicyEnforcementServiceImpl pes = m_pesLocator.locate(pesId,
				authenticationScheme);

		// An unknown enforcement point is answered with 404 and nothing is forwarded.
		if (pes == null) {
			final String errorMessage = String
					.format("No enforcement point configuration for id <%s>",
							pesId);
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, errorMessage);
			return;
		}


		final ForwardingSecuredServiceRequestBuilder requestBuilder = new ForwardingSecuredServiceRequestBuilder(
				wssRequestUrl);

		// The PES endpoint must be a valid URL; MalformedURLException is an IOException and
		// propagates out of service.
		requestBuilder.setProtectedServiceEndpoint(new URL(pes
				.getEndpoint()));

		// Null when the PES has no redirection authentication scheme.
		requestBuilder
				.setRedirectionAuthenticationUrl(buildRedirectionUrl(
						wssRequestUrl, getWssRequestUrlFactory(), pes
								.getRedirectionAuthenticationScheme()));

		final SecuredServiceRequest secRequest = requestBuilder.build(req, resp);

		// Same key as the property read in init.
		secRequest.addAttribute(new SimpleTransferAttribute(
				"http.apache.connectionManager", getApacheConnectionManager()));

		authorize(resp, pes, secRequest);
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
	 */
	public void authorize(final HttpServletResponse resp,
			final PolicyEnforcementServiceImpl pes,
			final SecuredServiceRequest secRequest) {
		// Writes either the result or the exception's transferable form, so service errors never
		// leave as exceptions.
		final AuthenticationContext authctx = AuthenticationContextUtil
			.getCurrentAuthenticationContext();
		final Transferable response;
		try {
			response = pes.doService(secRequest, authctx);
		} catch (final ServiceException e) {
			new TransferableServletWriter(e.getAsTransferable()).write(resp);
			return;
		}
		new TransferableServletWriter(response).write(resp);
	}

	/**
	 * A null scheme yields null, so the builder gets no redirection URL.
	 */
	private String buildRedirectionUrl(final EnforcementServiceRequest wssRequestUrl,
			final WSSRequestUrlFactory requestUrlFactory,
			final String redirectionAuthenticationScheme) {

		if (redirectionAuthenticationScheme == null) {
			return null;
		}
		return requestUrlFactory.buildServiceUrlForAuthScheme(
				wssRequestUrl, redirectionAuthenticationScheme);
	}

	/**
	 * Sets the instance of {@link WSSRequestUrlFactory} that is responsible for
	 * the mapping of the user's service request URL (e.g. the resource URL with
	 * added WSS protocol parameters) to the internal protected service URL.
	 *
	 * @param wssRequestUrlFactory
	 *            the {@link WSSRequestUrlFactory} to set.
	 */
	public void setWssRequestUrlFactory(
			final WSSRequestUrlFactory wssRequestUrlFactory) {
		m_wssRequestUrlFactory = wssRequestUrlFactory;
	}

	/**
	 * Returns the instance of {@link WSSRequestUrlFactory} that is responsible
	 * for the mapping of the user's service request URL (e.g. the resource URL
	 * with added WSS protocol parameters) to the internal protected service
	 * URL.
	 * <p>
	 * By default a new instance of {@link WSSRequestUrlFactory} is used.
	 *
	 * @return the {@link WSSRequestUrlFactory}
	 */
	public WSSRequestUrlFactory getWssRequestUrlFactory() {
		return m_wssRequestUrlFactory;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		super.destroy();
		m_apacheConnectionManager.closeIdleConnections(0);
	}

	/**
	 * Returns the configured instance of {@link HttpConnectionManager} that is to be used
	 * Policy Enforcement Services for HTTP communication via Apache Commons HttpClient.
	 * For example, the connection manager can be configured to reuse connections in
	 * every thread that works on requests for this servlet, e.g. to use high performance
	 * {@link MultiThreadedHttpConnectionManager}. If no instance has been set, the
	 * default {@link SimpleHttpConnectionManager} is used.
	 *
	 * @return An instance of type {@link HttpConnectionManager} as configured for this
	 * servlet instance.
	 */
	public HttpConnectionManager getApacheConnectionManager() {
		return m_apacheConnectionManager;
	}

	public void setApacheConnectionManager(
			final HttpConnectionManager apacheConnectionManager) {
		m_apacheConnectionManager = apacheConnectionManager;
	}
}
