/*
 * Anything that can write its content to an output stream.
 */
package com.quasavex.nuke.common.ws.client.http;

import java.io.IOException;
import java.io.OutputStream;

public interface Streamable {
	public void write(OutputStream outputStream) throws IOException;

}
