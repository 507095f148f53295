/*
 * Immutable name/value pair; SecuredServiceRequest.addAttribute stores the value under the name,
 * replacing any earlier value of that name.
 */
package org.n52.security.common.artifact;

/**
 * A named value attached to a transfer.
 */
public class SimpleTransferAttribute {

	private final String m_name;
	private final Object m_value;

	public SimpleTransferAttribute(final String name, final Object value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public Object getValue() {
		return m_value;
	}
}
