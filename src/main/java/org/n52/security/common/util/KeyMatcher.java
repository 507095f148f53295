package org.n52.security.common.util;

/**
 * Decides whether a key is the one looked for.
 */
public class KeyMatcher {

	private final String m_key;

	private KeyMatcher(final String key) {
		m_key = key;
	}

	public static KeyMatcher ignoringCase(final String key) {
		return new KeyMatcher(key);
	}

	public boolean matches(final String key) {
		// A null key given here never matches; a null m_key throws instead.
		return m_key.equalsIgnoreCase(key);
	}
}
