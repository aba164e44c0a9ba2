/*
 * Forwards every HttpConnection call unchanged to the wrapped connection, so a subclass overrides
 * only the calls it changes and inherits plain delegation for the rest. Return values and
 * IOExceptions from the wrapped connection pass through untouched.
 */
package com.quasavex.nuke.common.ws.client.http.impl;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * base of the decorators of an {@link HttpConnection}, every call goes to the wrapped one
 */
public abstract class HttpConnectionBaseWrapper implements HttpConnection {
	/**
	 * Protected so that a subclass can reach the wrapped connection directly, for example to call
	 * the original behaviour from inside one of its overrides.
	 */
	protected final HttpConnection httpConnection;

	/**
	 * There is no null check: a null connection fails only later, with a NullPointerException on
	 * the first forwarded call.
	 */
	public HttpConnectionBaseWrapper(HttpConnection httpConnection) {
		this.httpConnection = httpConnection;
	}

	@Override
	public URLWrapper getURLWrapper() {
		return httpConnection.getURLWrapper();
	}

	@Override
	public void setHttpMethod(String httpMethod) {
		httpConnection.setHttpMethod(httpMethod);
	}

	@Override
	public void setRequestHeader(String name, String value) {
		httpConnection.setRequestHeader(name, value);
	}

	@Override
	public void setRequestContentType(String contentType, String charset) {
		httpConnection.setRequestContentType(contentType, charset);
	}

	@Override
	public void setRequestStream(Streamable streamable) {
		httpConnection.setRequestStream(streamable);
	}

	@Override
	public int execute() throws IOException {
		return httpConnection.execute();
	}

	@Override
	public InputStream getResponseStream() throws IOException {
		return httpConnection.getResponseStream();
	}

	@Override
	public Reader getResponseReader() throws IOException {
		return httpConnection.getResponseReader();
	}

	@Override
	public String getResponseHeader(String name) {
		return httpConnection.getResponseHeader(name);
	}

	@Override
	public void close() {
		// Closing the wrapper closes the wrapped connection as well.
		httpConnection.close();
	}
}
