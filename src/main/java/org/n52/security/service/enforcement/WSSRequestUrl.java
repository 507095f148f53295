package org.n52.security.service.enforcement;

/**
 * A request URL taken apart: enforcement point id, authentication scheme, the path info left for
 * the protected service, and the enforcement point's service URL.
 */
public class WSSRequestUrl implements EnforcementServiceRequest {

	/**
	 * All but the path info are null when no enforcement point matched.
	 */
	private final String m_enforcementPointId;
	private final String m_authenticationScheme;
	private final String m_effectivePathInfo;
	private final String m_serviceUrl;

	public WSSRequestUrl(final String enforcementPointId, final String authenticationScheme,
			final String effectivePathInfo, final String serviceUrl) {
		m_enforcementPointId = enforcementPointId;
		m_authenticationScheme = authenticationScheme;
		m_effectivePathInfo = effectivePathInfo;
		m_serviceUrl = serviceUrl;
	}

	public String getEnforcementPointId() {
		return m_enforcementPointId;
	}

	public String getAuthenticationScheme() {
		return m_authenticationScheme;
	}

	public String getEffectivePathInfo() {
		return m_effectivePathInfo;
	}

	/**
	 * Returns the URL stored at construction; nothing is built at call time.
	 */
	public String buildServiceUrl() {
		return m_serviceUrl;
	}
}
