/*
 * Copies a Transferable into a servlet response: first its content type, then its whole payload in
 * one write to the output stream.
 */
package org.n52.security.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import org.n52.security.common.artifact.Transferable;

/**
 * Writes a {@link Transferable} as a servlet response.
 */
public class TransferableServletWriter {

	private final Transferable m_transferable;

	public TransferableServletWriter(final Transferable transferable) {
		m_transferable = transferable;
	}

	public void write(final HttpServletResponse resp) {
		// Set before getOutputStream, so the header is in place before any body bytes go out.
		resp.setContentType(m_transferable.getContentType());
		try {
			resp.getOutputStream().write(m_transferable.getPayload());
		} catch (final IOException e) {
			// Lets callers without an IOException clause use it.
			throw new UncheckedIOException("Could not write response", e);
		}
	}
}
