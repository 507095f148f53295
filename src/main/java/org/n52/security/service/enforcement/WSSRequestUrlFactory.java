package org.n52.security.service.enforcement;

import javax.servlet.http.HttpServletRequest;

import org.n52.security.common.util.ServletUtils;
import org.n52.security.service.enforcement.mgmt.TargetPathMappingService;

/**
 * Maps a request URL to the enforcement point it addresses.
 */
public class WSSRequestUrlFactory {

	private TargetPathMappingService m_targetPathMappingService;

	/**
	 * Splits the path info <code>/&lt;pesId&gt;/&lt;authScheme&gt;/&lt;rest&gt;</code>; scheme and rest
	 * may be absent. The effective path info is <code>/&lt;rest&gt;</code> or empty.
	 */
	public WSSRequestUrl getInstance(final String location, final String servletPath,
			final String pathInfo) {
		// substring(1) drops the leading '/', and limit 3 keeps further slashes in the rest:
		// /pes1/public/wms/caps gives [pes1, public, wms/caps]. A null path info gives [""], so
		// the id is empty.
		final String[] parts = (pathInfo == null ? "" : pathInfo.substring(1)).split("/", 3);
		// For that example the service URL is location + servlet path + "/pes1" and the effective
		// path info "/wms/caps".
		return new WSSRequestUrl(parts[0], parts.length > 1 ? parts[1] : null,
				parts.length > 2 ? "/" + parts[2] : "", location + servletPath + "/" + parts[0]);
	}

	/**
	 * Maps the request path, less the context path, through the target path mapping service: the
	 * service URL is the location plus the target path, the effective path info what follows it.
	 */
	public WSSRequestUrl getInstance(final HttpServletRequest req) {
		// The context path is cut off, so target paths are configured without it.
		final String path = req.getRequestURI().substring(req.getContextPath().length());
		final String targetPath = m_targetPathMappingService.getTargetPath(path);
		// No target path matches: id, scheme and service URL are null, the path info empty.
		if (targetPath == null) {
			return new WSSRequestUrl(null, null, "", null);
		}
		// Path /secured/maps/wms with target path /secured/maps gives path info /wms and service
		// URL location + /secured/maps.
		return new WSSRequestUrl(m_targetPathMappingService.getEnforcementPointId(targetPath), null,
				path.substring(targetPath.length()), ServletUtils.getServletLocation(req) + targetPath);
	}

	public String getAuthenticationScheme(final WSSRequestUrl requestUrl) {
		return requestUrl.getAuthenticationScheme();
	}

	public String buildServiceUrlForAuthScheme(final EnforcementServiceRequest request,
			final String authenticationScheme) {
		return request.buildServiceUrl() + "/" + authenticationScheme;
	}

	public void setTargetPathPatternMappingService(
			final TargetPathMappingService targetPathMappingService) {
		m_targetPathMappingService = targetPathMappingService;
	}
}
