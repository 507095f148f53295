package org.n52.security.service.enforcement.mgmt;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps target paths to enforcement point ids, read from the <code>&lt;id&gt;.targetPath</code>
 * entries of a service configuration.
 */
public class TargetPathMappingService {

	private static final String TARGET_PATH_SUFFIX = ".targetPath";

	private final Map<String, String> m_enforcementPointIds = new HashMap<String, String>();

	public TargetPathMappingService(final Map<String, Object> properties) {
		for (final Map.Entry<String, Object> entry : properties.entrySet()) {
			// Values are cast to String, as SecurityConfig stores them.
			if (entry.getKey().endsWith(TARGET_PATH_SUFFIX)) {
				// Keyed by target path: two ids with the same target path keep only one, whichever
				// the map iterates last.
				m_enforcementPointIds.put((String) entry.getValue(), entry.getKey().substring(0,
						entry.getKey().length() - TARGET_PATH_SUFFIX.length()));
			}
		}
	}

	/**
	 * The longest target path that the path starts with, null when none.
	 */
	public String getTargetPath(final String path) {
		String targetPath = null;
		for (final String candidate : m_enforcementPointIds.keySet()) {
			// The longest matching candidate wins: path /a/b/c with targets /a and /a/b gives
			// /a/b.
			if (path.startsWith(candidate)
					&& (targetPath == null || candidate.length() > targetPath.length())) {
				targetPath = candidate;
			}
		}
		return targetPath;
	}

	public String getEnforcementPointId(final String targetPath) {
		return m_enforcementPointIds.get(targetPath);
	}
}
