/*
 * Fixed fields describe the forwarded request and are set once in the constructor. A mutable
 * attribute map beside them lets callers tune the sending; PolicyEnforcementServiceImpl reads a
 * connection manager from it by name.
 */
package org.n52.security.enforcement.chain;

import java.util.HashMap;
import java.util.Map;

import org.n52.security.common.artifact.SimpleTransferAttribute;

/**
 * A request to a protected service: where it goes, how, with what body, and its attributes.
 */
public class SecuredServiceRequest {

	private final String m_targetUrl;
	private final String m_method;
	private final String m_contentType;
	private final byte[] m_body;
	private final String m_redirectionAuthenticationUrl;
	/**
	 * Keyed by attribute name; a second attribute with the same name overwrites the first.
	 */
	private final Map<String, Object> m_attributes = new HashMap<String, Object>();

	public SecuredServiceRequest(final String targetUrl, final String method,
			final String contentType, final byte[] body, final String redirectionAuthenticationUrl) {
		m_targetUrl = targetUrl;
		m_method = method;
		m_contentType = contentType;
		m_body = body;
		m_redirectionAuthenticationUrl = redirectionAuthenticationUrl;
	}

	public void addAttribute(final SimpleTransferAttribute attribute) {
		m_attributes.put(attribute.getName(), attribute.getValue());
	}

	public Object getAttributeValue(final String name) {
		// Null when no attribute of that name was added.
		return m_attributes.get(name);
	}

	public String getTargetUrl() {
		return m_targetUrl;
	}

	public String getMethod() {
		return m_method;
	}

	public String getContentType() {
		return m_contentType;
	}

	public byte[] getBody() {
		// Returns the stored array itself, so a caller's changes show through to the request.
		return m_body;
	}

}
