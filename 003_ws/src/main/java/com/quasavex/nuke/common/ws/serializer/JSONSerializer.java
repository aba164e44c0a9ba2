/*
 * JSON implementation of the stream serializer. It writes objects as JSON text through a writer in
 * the given encoding, and reads them back through a reader. Library and I/O failures are rewrapped
 * in the serializer's own marshal and unmarshal exceptions.
 */
package com.quasavex.nuke.common.ws.serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

public class JSONSerializer implements StreamSerializer {
	@Override
	public void marshal(Object request, OutputStream outputStream, String encoding) throws MarshalException {
		try {
			// An unsupported encoding name is an IOException, so it surfaces as a
			// MarshalException.
			Writer writer = new OutputStreamWriter(outputStream, encoding);

			JSON.serialize(writer, request);
			// Flushing pushes out characters held in the writer's buffer; the stream is
			// deliberately left open, as the interface requires.
			writer.flush();
		} catch (IOException e) {
			throw new MarshalException("marshal json_client failed", e);
		}
	}

	@Override
	public Object unmarshal(InputStream inputStream, String encoding) throws UnmarshalException {
		try {
			// The reader is not closed, so the caller keeps ownership of the input stream.
			return JSON.deserialize(new InputStreamReader(inputStream, encoding));
		} catch (JSONParseException e) {
			// Malformed JSON is reported separately from read failures, so callers can tell bad
			// content from a broken stream.
			throw new UnmarshalException("invalid json_client format", e);
		} catch (IOException e) {
			throw new UnmarshalException("unmarshal json_client failed", e);
		}
	}
}
