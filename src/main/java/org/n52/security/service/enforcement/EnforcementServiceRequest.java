/*
 * Gives a request's enforcement point id, service URL and effective path.
 */
package org.n52.security.service.enforcement;

public interface EnforcementServiceRequest {

	public String getEnforcementPointId();

	public String buildServiceUrl();

	public String getEffectivePathInfo();
}
