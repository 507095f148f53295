package org.n52.security.service.web;

/**
 * One step of the security processing of a web request.
 */
public interface WebSecurityProcessor {

	/**
	 * processorChain holds the steps after this one.
	 */
	public void processSecure(WebSecurityProcessingContext securityCtx, WebContext webCtx,
			WebSecurityProcessorChain processorChain);
}
