/*
 * Two-way conversion between objects and byte streams in a named encoding, used on both client and
 * server sides.
 */
package com.quasavex.nuke.common.ws.serializer;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamSerializer {
	/**
	 * no close outputStream
	 */
	void marshal(Object request, OutputStream outputStream, String encoding) throws MarshalException;

	Object unmarshal(InputStream inputStream, String encoding) throws UnmarshalException;

}
