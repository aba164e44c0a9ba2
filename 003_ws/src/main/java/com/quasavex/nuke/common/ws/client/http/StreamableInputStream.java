/*
 * A request body that copies a caller's InputStream to the connection; the first write consumes
 * the stream and leaves it open.
 */
package com.quasavex.nuke.common.ws.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StreamableInputStream implements Streamable {
	private final InputStream inputStream;

	public StreamableInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public void write(OutputStream outputStream) throws IOException {
		IOUtils.copy(inputStream, outputStream);
	}
}
