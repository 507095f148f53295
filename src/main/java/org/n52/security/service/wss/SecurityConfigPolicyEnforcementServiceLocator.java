package org.n52.security.service.wss;

import java.util.Map;

import org.n52.security.service.config.ServiceConfig;

/**
 * Reads an enforcement point from the service configuration at each call:
 * <code>&lt;id&gt;.endpoint</code> and the optional
 * <code>&lt;id&gt;.redirectionAuthenticationScheme</code>.
 */
public class SecurityConfigPolicyEnforcementServiceLocator implements
		PolicyEnforcementServiceLocator {

	private ServiceConfig m_serviceConfig;

	public void setServiceConfig(final ServiceConfig serviceConfig) {
		m_serviceConfig = serviceConfig;
	}

	public PolicyEnforcementServiceImpl locate(final String id) {
		// Read at each call, so setServiceConfig must run before the first locate.
		final Map<String, Object> properties = m_serviceConfig.getProperties();
		final String endpoint = (String) properties.get(id + ".endpoint");
		// A point without an endpoint entry counts as unknown, whatever else is configured for it;
		// a null id looks up "null.endpoint".
		if (endpoint == null) {
			return null;
		}
		return new PolicyEnforcementServiceImpl(endpoint,
				(String) properties.get(id + ".redirectionAuthenticationScheme"));
	}

	/**
	 * The authentication scheme selects no other enforcement point.
	 */
	public PolicyEnforcementServiceImpl locate(final String id, final String authenticationScheme) {
		return locate(id);
	}
}
