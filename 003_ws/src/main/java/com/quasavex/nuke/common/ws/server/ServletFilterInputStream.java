/*
 * Presents any InputStream as a ServletInputStream, forwarding reads, available and close to it,
 * so that it can stand in wherever a servlet request stream is expected.
 */
package com.quasavex.nuke.common.ws.server;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

public class ServletFilterInputStream extends ServletInputStream {
	private final InputStream inputStream;

	public ServletFilterInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public int read() throws IOException {
		return inputStream.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return inputStream.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		return inputStream.available();
	}

	@Override
	public void close() throws IOException {
		// Closes the wrapped stream too.
		inputStream.close();
	}
}
