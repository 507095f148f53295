package org.n52.security.enforcement.chain;

/**
 * A request could not be passed on to the protected service.
 */
public class InterceptorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through methods that declare no exceptions.
	 */
	public InterceptorException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
