package org.n52.security.service.wss;

/**
 * Finds the policy enforcement service of an enforcement point id; null when there is none.
 */
public interface PolicyEnforcementServiceLocator {

	public PolicyEnforcementServiceImpl locate(String id);

	/**
	 * The scheme may select nothing: the configuration locator ignores it.
	 */
	public PolicyEnforcementServiceImpl locate(String id, String authenticationScheme);
}
