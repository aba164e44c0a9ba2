/*
 * Sends plain-text style requests, text/plain by default, and returns the reply in a form matching
 * the call. get and post with a String return a String, getAsStream and post with an InputStream
 * return an InputStream, and getAsReader and post with a Reader return a Reader. Every public
 * method narrows down to the private execute, which builds a fresh BaseHttpConnectionTemplate per
 * call with the method, body, response type and the log of the alias. URLs given as strings are
 * wrapped under the alias "default", and a missing context becomes an empty HttpConnectionContext.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.client.http.StreamableInputStream;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * GET and POST of raw bodies (String, InputStream or Reader), the response as the same kind
 */
public class SimpleClientImpl extends BaseClient implements SimpleClient {
	/**
	 * The alias for URLs passed as plain strings; all of them share its stream log.
	 */
	private static final String DEFAULT_ALIAS = "default";

	public SimpleClientImpl() {
		setContentType("text/plain");
	}

	/**
	 * The cast each caller applies must match responseDataType: RESPONSE_STRING gives a String,
	 * RESPONSE_STREAM an InputStream and RESPONSE_READER a Reader, as
	 * BaseHttpConnectionTemplate.afterExecute builds them.
	 */
	private Object execute(URLWrapper urlWrapper, String httpMethod, Streamable streamable, int responseDataType, HttpConnectionContext httpConnectionContext) {
		BaseHttpConnectionTemplate httpConnectionTemplate = new BaseHttpConnectionTemplate();
		httpConnectionTemplate.setHttpMethod(httpMethod);
		httpConnectionTemplate.setStreamable(streamable);
		httpConnectionTemplate.setResponseDataType(responseDataType);
		httpConnectionTemplate.setLog(CommonWebService.getStreamLog(urlWrapper.getAlias()));
		httpConnectionTemplate.setLogEnabled(isLogEnabled());
		httpConnectionTemplate.setAlias(urlWrapper.getAlias());
		return execute(urlWrapper, httpConnectionContext, httpConnectionTemplate);
	}

	private static URLWrapper wrap(String url) {
		return new URLWrapper(url, DEFAULT_ALIAS);
	}

	/**
	 * Encodes the text only when the connection writes the body, using this client's
	 * getEncoding().
	 */
	private Streamable toStreamable(final String body) {
		return new Streamable() {
			@Override
			public void write(OutputStream outputStream) throws IOException {
				outputStream.write(body.getBytes(getEncoding()));
			}
		};
	}

	private Streamable toStreamable(final Reader reader) {
		return new Streamable() {
			@Override
			public void write(OutputStream outputStream) throws IOException {
				// The writer is flushed but not closed: flushing pushes out text still buffered in
				// the OutputStreamWriter, and the underlying stream is left for the connection to
				// close.
				Writer writer = new OutputStreamWriter(outputStream, getEncoding());
				IOUtils.copy(reader, writer);
				writer.flush();
			}
		};
	}

	@Override
	public String get(String url) {
		return get(wrap(url), new HttpConnectionContext());
	}

	@Override
	public String get(URLWrapper urlWrapper) {
		return get(urlWrapper, new HttpConnectionContext());
	}

	@Override
	public String get(String url, HttpConnectionContext httpConnectionContext) {
		return get(wrap(url), httpConnectionContext);
	}

	@Override
	public String get(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext) {
		// A null body means beforeExecute sends no request body and only logs the URL.
		return (String) execute(urlWrapper, "GET", null, BaseHttpConnectionTemplate.RESPONSE_STRING, httpConnectionContext);
	}

	@Override
	public String post(String url, String body) {
		return post(wrap(url), body, new HttpConnectionContext());
	}

	@Override
	public String post(URLWrapper urlWrapper, String body) {
		return post(urlWrapper, body, new HttpConnectionContext());
	}

	@Override
	public String post(String url, String body, HttpConnectionContext httpConnectionContext) {
		return post(wrap(url), body, httpConnectionContext);
	}

	@Override
	public String post(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext) {
		return (String) execute(urlWrapper, "POST", toStreamable(body), BaseHttpConnectionTemplate.RESPONSE_STRING, httpConnectionContext);
	}

	@Override
	public InputStream post(URLWrapper urlWrapper, InputStream inputStream) {
		return post(urlWrapper, inputStream, new HttpConnectionContext());
	}

	@Override
	public Reader post(URLWrapper urlWrapper, Reader reader) {
		return post(urlWrapper, reader, new HttpConnectionContext());
	}

	@Override
	public InputStream post(URLWrapper urlWrapper, InputStream inputStream, HttpConnectionContext httpConnectionContext) {
		// StreamableInputStream copies the caller's stream once and does not close it; the
		// response comes back fully buffered, so the returned stream needs no open connection.
		return (InputStream) execute(urlWrapper, "POST", new StreamableInputStream(inputStream), BaseHttpConnectionTemplate.RESPONSE_STREAM, httpConnectionContext);
	}

	@Override
	public Reader post(URLWrapper urlWrapper, Reader reader, HttpConnectionContext httpConnectionContext) {
		return (Reader) execute(urlWrapper, "POST", toStreamable(reader), BaseHttpConnectionTemplate.RESPONSE_READER, httpConnectionContext);
	}

	@Override
	public InputStream getAsStream(String url) {
		return getAsStream(wrap(url), new HttpConnectionContext());
	}

	@Override
	public InputStream getAsStream(URLWrapper urlWrapper) {
		return getAsStream(urlWrapper, new HttpConnectionContext());
	}

	@Override
	public Reader getAsReader(String url) {
		// The cast is needed because the URLWrapper overload is declared to return Object.
		return (Reader) getAsReader(wrap(url), new HttpConnectionContext());
	}

	@Override
	public Reader getAsReader(URLWrapper urlWrapper) {
		return (Reader) getAsReader(urlWrapper, new HttpConnectionContext());
	}

	@Override
	public InputStream getAsStream(String url, HttpConnectionContext httpConnectionContext) {
		return getAsStream(wrap(url), httpConnectionContext);
	}

	@Override
	public InputStream getAsStream(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext) {
		return (InputStream) execute(urlWrapper, "GET", null, BaseHttpConnectionTemplate.RESPONSE_STREAM, httpConnectionContext);
	}

	@Override
	public Reader getAsReader(String url, HttpConnectionContext httpConnectionContext) {
		return (Reader) getAsReader(wrap(url), httpConnectionContext);
	}

	@Override
	public Object getAsReader(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext) {
		return execute(urlWrapper, "GET", null, BaseHttpConnectionTemplate.RESPONSE_READER, httpConnectionContext);
	}
}
