package org.n52.security.service.config;

/**
 * Marks a service that takes its settings from the {@link SecurityConfig}.
 */
public interface SecurityConfigListener {
}
