package org.n52.security.common.artifact;

/**
 * A {@link Transferable} holding its content type and payload.
 */
public class SimpleTransferable implements Transferable {

	private final String m_contentType;
	private final byte[] m_payload;

	public SimpleTransferable(final String contentType, final byte[] payload) {
		m_contentType = contentType;
		// The array is kept as given, not copied, so changes to it show through getPayload.
		m_payload = payload;
	}

	public String getContentType() {
		return m_contentType;
	}

	public byte[] getPayload() {
		return m_payload;
	}
}
