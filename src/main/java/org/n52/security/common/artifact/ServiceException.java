package org.n52.security.common.artifact;

import java.nio.charset.StandardCharsets;

/**
 * A service could not answer a request.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message as plain text, to be sent to the client.
	 */
	public Transferable getAsTransferable() {
		// Needs a non-null message; its text goes out as UTF-8 bytes.
		return new SimpleTransferable("text/plain", getMessage().getBytes(StandardCharsets.UTF_8));
	}
}
