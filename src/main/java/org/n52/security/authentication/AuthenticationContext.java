package org.n52.security.authentication;

/**
 * Who made the current request, as far as it has been authenticated.
 */
public class AuthenticationContext {
}
