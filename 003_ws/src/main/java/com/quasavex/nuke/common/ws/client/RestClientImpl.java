/*
 * REST client that marshals objects to JSON and reads JSON replies. Public overloads narrow to the
 * context-taking forms, which append an optional path segment and then call the private execute.
 * That method fills a BaseHttpConnectionTemplate with the HTTP verb, an optional request body, a
 * per-alias log and a stream response type, then hands it to the inherited execute. Requests and
 * replies always use UTF-8, not the configured encoding.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.client.http.StreamableInputStream;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.JSONSerializer;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RestClientImpl extends BaseClient implements RestClient {

	private StreamSerializer streamSerializer;
	
	public RestClientImpl() {
		setContentType("text/json");
		this.streamSerializer = new JSONSerializer();
	}
	
	/**
	 * A null streamable means the request has no body, as with GET and DELETE.
	 */
	private InputStream execute(URLWrapper urlWrapper, Streamable streamable, HttpConnectionContext httpConnectionContext, String method) {
		BaseHttpConnectionTemplate httpConnectionTemplate = new BaseHttpConnectionTemplate();
		httpConnectionTemplate.setHttpMethod(method);
		httpConnectionTemplate.setStreamable(streamable);
		httpConnectionTemplate.setLog(CommonWebService.getStreamLog(urlWrapper.getAlias()));
		httpConnectionTemplate.setLogEnabled(isLogEnabled());
		// response is returned as an InputStream
		httpConnectionTemplate.setResponseDataType(2);
		// The cast depends on the stream response type set just above.
		return (InputStream)execute(urlWrapper, httpConnectionContext, httpConnectionTemplate);
	}
	

	@Override
	public Object get(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext) {
		URLWrapper targetURLWrapper = urlWrapper;
		if (body != null) {
			targetURLWrapper = new URLWrapper(urlWrapper.getUrlString() + "/" + body, urlWrapper.getAlias());
		}
		InputStream inputStream = execute(targetURLWrapper, null, httpConnectionContext, "GET");
		return this.streamSerializer.unmarshal(inputStream, "UTF-8");
	}

	@Override
	public Object put(URLWrapper urlWrapper, String body, Object object, HttpConnectionContext httpConnectionContext) {
		URLWrapper targetURLWrapper = urlWrapper;
		if (body != null) {
			targetURLWrapper = new URLWrapper(urlWrapper.getUrlString() + "/" + body, urlWrapper.getAlias());
		}
		// The object is serialized completely into memory and then re-read as an upload stream for
		// the PUT.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		this.streamSerializer.marshal(object, outputStream, "UTF-8");
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
		InputStream inputStream = execute(targetURLWrapper, new StreamableInputStream(byteArrayInputStream), httpConnectionContext, "PUT");
		return this.streamSerializer.unmarshal(inputStream, "UTF-8");
	}

	@Override
	public Object delete(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext) {
		URLWrapper targetURLWrapper = urlWrapper;
		if (body != null) {
			targetURLWrapper = new URLWrapper(urlWrapper.getUrlString() + "/" + body, urlWrapper.getAlias());
		}
		InputStream inputStream = execute(targetURLWrapper, null, httpConnectionContext, "DELETE");
		return this.streamSerializer.unmarshal(inputStream, "UTF-8");
	}

	@Override
	public Object get(URLWrapper urlWrapper, String body) {
		return get(urlWrapper, body, new HttpConnectionContext());
	}

	@Override
	public Object put(URLWrapper urlWrapper, String body, Object object) {
		return put(urlWrapper, body, object, new HttpConnectionContext());
	}

	@Override
	public Object delete(URLWrapper urlWrapper, String body) {
		return delete(urlWrapper, body, new HttpConnectionContext());
	}

	/**
	 * String-URL overloads all use the alias "default".
	 */
	private URLWrapper getDefaultWrapper(String url) {
		return new URLWrapper(url, "default");
	}
	
	@Override
	public Object get(String url, String body) {
		return get(getDefaultWrapper(url), body, new HttpConnectionContext());
	}

	@Override
	public Object put(String url, String body, Object object) {
		// Goes through the three-argument put, which supplies a fresh context.
		return put(getDefaultWrapper(url), body, object);
	}

	@Override
	public Object delete(String url, String body) {
		return delete(getDefaultWrapper(url), body, new HttpConnectionContext());
	}		
}
