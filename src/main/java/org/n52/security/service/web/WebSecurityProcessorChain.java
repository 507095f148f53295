package org.n52.security.service.web;

/**
 * The steps that follow a {@link WebSecurityProcessor}.
 */
public interface WebSecurityProcessorChain {

	/**
	 * The enforcement web filter passes a chain whose method does nothing.
	 */
	public void performAccessControl(WebContext webCtx);
}
