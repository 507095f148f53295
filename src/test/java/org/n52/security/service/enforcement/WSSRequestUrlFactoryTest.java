/*
 * Checks that the request URL factory splits a path info into an enforcement point id, an
 * authentication scheme and the remaining path, and rebuilds service URLs from the base, servlet
 * path and id.
 */
package org.n52.security.service.enforcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WSSRequestUrlFactoryTest {

	private final WSSRequestUrlFactory factory = new WSSRequestUrlFactory();

	@Test
	public void splitsEnforcementPointSchemeAndRest() {
		final WSSRequestUrl url = factory.getInstance("http://host:80/ctx", "/service", "/pes1/public/wms/a");
		assertEquals("pes1", url.getEnforcementPointId());
		assertEquals("public", factory.getAuthenticationScheme(url));
		assertEquals("/wms/a", url.getEffectivePathInfo());
		// The service URL keeps only the id segment, dropping both "public" and "/wms/a".
		assertEquals("http://host:80/ctx/service/pes1", url.buildServiceUrl());
		assertEquals("http://host:80/ctx/service/pes1/saml", factory.buildServiceUrlForAuthScheme(url, "saml"));
	}

	@Test
	public void schemeAndRestMayBeAbsent() {
		final WSSRequestUrl url = factory.getInstance("http://host:80", "/service", "/pes1");
		assertEquals("pes1", url.getEnforcementPointId());
		// With only an id segment, the scheme is null while the remaining path is an empty string.
		assertNull(url.getAuthenticationScheme());
		assertEquals("", url.getEffectivePathInfo());
	}
}
