/*
 * Keeps one AuthenticationContext per thread: the getter returns what the same thread last set, or
 * null before any set.
 */
package org.n52.security.authentication;

/**
 * Holds the {@link AuthenticationContext} of the current thread.
 */
public class AuthenticationContextUtil {

	private static final ThreadLocal<AuthenticationContext> CURRENT = new ThreadLocal<AuthenticationContext>();

	public static AuthenticationContext getCurrentAuthenticationContext() {
		return CURRENT.get();
	}

	/**
	 * The value stays on the thread until it is set again; passing null clears it.
	 */
	public static void setCurrentAuthenticationContext(final AuthenticationContext authCtx) {
		CURRENT.set(authCtx);
	}
}
