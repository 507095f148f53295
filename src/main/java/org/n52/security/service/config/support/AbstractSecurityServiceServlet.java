package org.n52.security.service.config.support;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

/**
 * A servlet that is initialised with its own part of the security configuration, found by the
 * servlet's name.
 */
public abstract class AbstractSecurityServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(final ServletConfig servletConfig) throws ServletException {
		// super.init comes first so that getServletName() below can read the servlet config.
		super.init(servletConfig);
		// The properties file is read anew for each servlet initialised.
		final SecurityConfig secConfig = new SecurityConfig(servletConfig.getServletContext());
		init(servletConfig, secConfig.getServiceConfig(getServletName()), secConfig);
	}

	protected abstract void init(ServletConfig servletConfig, ServiceConfig serviceConfig,
			SecurityConfig secConfig);
}
