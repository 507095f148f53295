package org.n52.security.common.artifact;

/**
 * Content that is sent somewhere: its content type and its bytes.
 */
public interface Transferable {

	/**
	 * May be null, e.g. when the protected service sent no Content-Type.
	 */
	public String getContentType();

	public byte[] getPayload();
}
