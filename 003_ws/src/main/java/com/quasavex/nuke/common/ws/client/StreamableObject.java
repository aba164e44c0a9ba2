/*
 * Holds an object, its serializer and an encoding until the connection asks for the request body,
 * then marshals the object straight into the output stream; each write call marshals it anew.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * writes an object with a {@link StreamSerializer}
 */
public class StreamableObject implements Streamable {
	private final StreamSerializer streamSerializer;
	private final Object object;
	private final String encoding;

	public StreamableObject(StreamSerializer streamSerializer, Object object, String encoding) {
		this.streamSerializer = streamSerializer;
		this.object = object;
		this.encoding = encoding;
	}

	@Override
	public void write(OutputStream outputStream) throws IOException {
		streamSerializer.marshal(object, outputStream, encoding);
	}
}
