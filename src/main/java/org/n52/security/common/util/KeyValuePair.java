package org.n52.security.common.util;

/**
 * A key with its value, e.g. a header or a parameter.
 */
public class KeyValuePair {

	private final String m_key;
	private final String m_value;

	/**
	 * Key and value are stored as given; null is not rejected.
	 */
	public KeyValuePair(final String key, final String value) {
		m_key = key;
		m_value = value;
	}

	public String getKey() {
		return m_key;
	}

	public String getValue() {
		return m_value;
	}
}
