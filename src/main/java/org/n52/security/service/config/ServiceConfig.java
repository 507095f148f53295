package org.n52.security.service.config;

import java.util.Map;

/**
 * The configuration of one service: an optional instance and its properties.
 */
public class ServiceConfig {

	private final Object m_instance;
	private final Map<String, Object> m_properties;

	public ServiceConfig(final Object instance, final Map<String, Object> properties) {
		m_instance = instance;
		// The map is kept as given; changes made through getProperties show in later reads.
		m_properties = properties;
	}

	public Object getInstance() {
		return m_instance;
	}

	public Map<String, Object> getProperties() {
		return m_properties;
	}
}
