/*
 * Loads one properties file per instance and hands out per-service slices of it. Both security
 * base classes build their own instance in init and ask for the slice under their servlet or
 * filter name.
 */
package org.n52.security.service.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * The web application's security configuration, read from
 * <code>/WEB-INF/security-config.properties</code>.
 */
public class SecurityConfig {

	private final Properties m_properties = new Properties();

	public SecurityConfig(final ServletContext context) {
		try (InputStream in = context.getResourceAsStream("/WEB-INF/security-config.properties")) {
			// Properties.load reads the stream as ISO-8859-1; a key that appears twice keeps its
			// last value.
			m_properties.load(in);
		} catch (final IOException e) {
			throw new UncheckedIOException("Could not read the security configuration", e);
		}
	}

	/**
	 * The entries under <code>&lt;name&gt;.</code>, without that prefix.
	 */
	public ServiceConfig getServiceConfig(final String name) {
		final Map<String, Object> properties = new HashMap<String, Object>();
		for (final String key : m_properties.stringPropertyNames()) {
			if (key.startsWith(name + ".")) {
				// Example: name "wss" and key "wss.pes1.endpoint" give "pes1.endpoint"; the dot in
				// the prefix keeps "wssx.a" out.
				properties.put(key.substring(name.length() + 1), m_properties.getProperty(key));
			}
		}
		// A fresh map on each call, with no instance.
		return new ServiceConfig(null, properties);
	}
}
