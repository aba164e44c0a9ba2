/*
 * Adapts a stream serializer to an HTTP POST exchange. The constructor fixes the content type and
 * response data type. Before each execution, the current request object is wrapped so the
 * serializer writes it as the body. After execution, the response stream from the base class is
 * passed back through the same serializer to produce the result object.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

import java.io.IOException;
import java.io.InputStream;

public class WebServiceClientTemplate extends BaseHttpConnectionTemplate implements HttpConnectionTemplate {
	private StreamSerializer streamSerializer;
	private Object request;

	public WebServiceClientTemplate(StreamSerializer streamSerializer, Object request) {
		this.streamSerializer = streamSerializer;
		this.request = request;
		// Both are set once here, so they apply to every execution unless changed through the base
		// class's setters.
		setContentType("text/xml");
		setResponseDataType(2);
	}

	@Override
	public void beforeExecute(final HttpConnection httpConnection) {
		setHttpMethod("POST");
		// A new wrapper is built on every execution from the current field values, so calling
		// setRequest between executions changes the next request body.
		setStreamable(new StreamableObject(streamSerializer, request, getEncoding()));
		super.beforeExecute(httpConnection);
	}

	@Override
	public Object afterExecute(final HttpConnection httpConnection) throws IOException {
		// The cast assumes the base class returned an InputStream; any other result type fails
		// here with ClassCastException.
		InputStream inputStream = (InputStream) super.afterExecute(httpConnection);
		String encoding = getEncoding("UTF-8");

		return streamSerializer.unmarshal(inputStream, encoding);
	}

	public StreamSerializer getStreamSerializer() {
		return streamSerializer;
	}

	public void setStreamSerializer(StreamSerializer streamSerializer) {
		this.streamSerializer = streamSerializer;
	}

	public Object getRequest() {
		return request;
	}

	public void setRequest(Object request) {
		this.request = request;
	}
}
