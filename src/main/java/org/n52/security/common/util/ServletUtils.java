package org.n52.security.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for servlet requests.
 */
public class ServletUtils {

	/**
	 * The web application's location as the client addressed it: scheme, server, port and context
	 * path.
	 */
	public static String getServletLocation(final HttpServletRequest req) {
		return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
				+ req.getContextPath();
	}
}
