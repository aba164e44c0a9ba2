/*
 * Makes JSON-RPC style calls: a method name and its arguments become a request map, a
 * WebServiceClientTemplate built with the JSON serializer carries it through the inherited
 * execute, and the reply map becomes either the result or a JSONRPCException. All untyped
 * overloads end in the four-argument service. String URLs get the alias "default", and a missing
 * context becomes a fresh HttpConnectionContext. Typed overloads convert the untyped result with
 * JSON.toJavaObject.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.JSONSerializer;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.plastosome.json.JSON;

public class JSONRPCClient extends BaseClient implements RPCClient {

	private StreamSerializer streamSerializer;
	private StreamListener streamListener;
	
	/**
	 * Defaults to the "text/json" content type and a JSON serializer; the stream listener stays
	 * null until setStreamListener is called.
	 */
	public JSONRPCClient() {
		setContentType("text/json");
		this.streamSerializer = new JSONSerializer();
	}
	
	@Override
	public Object service(String url, String method, Object... parameters) {
		return service(new URLWrapper(url, "default"), method, parameters);
	}

	@Override
	public Object service(URLWrapper urlWrapper, String method, Object... parameters) {
		return service(urlWrapper, method, new HttpConnectionContext(), parameters);
	}

	@Override
	public Object service(URLWrapper urlWrapper, String method, HttpConnectionContext httpConnectionContext, Object... parameters) {
		// Callers may pass a null context, since an empty one is substituted here.
		if (httpConnectionContext == null) {
			httpConnectionContext = new HttpConnectionContext();
		}
		HashMap request = toRequestObject(method, parameters);
		WebServiceClientTemplate httpConnectionTemplate = createHttpConnectionTemplate(request);
		// The stream log is looked up by the wrapper's alias, so calls that share an alias share a
		// log.
		httpConnectionTemplate.setLog(CommonWebService.getStreamLog(urlWrapper.getAlias()));
		httpConnectionTemplate.setLogEnabled(isLogEnabled());
		httpConnectionTemplate.setAlias(urlWrapper.getAlias());
		// The cast requires the executed template to yield a HashMap; any other result throws
		// ClassCastException.
		HashMap response = (HashMap)execute(urlWrapper, httpConnectionContext, httpConnectionTemplate);
		return toResult(response);
	}

	@Override
	public <T> T service(String url, String method, Class<T> clazz, Object... parameters) {
		return service(new URLWrapper(url, "default"), method, clazz, parameters);
	}

	@Override
	public <T> T service(URLWrapper urlWrapper, String method, Class<T> clazz, Object... parameters) {
		return service(urlWrapper, method, clazz, new HttpConnectionContext(), parameters);
	}

	@Override
	public <T> T service(URLWrapper urlWrapper, String method, Class<T> clazz, HttpConnectionContext httpConnectionContext, Object... parameters) {
		return (T)JSON.toJavaObject(service(urlWrapper, method, httpConnectionContext, parameters), clazz);
	}

	/**
	 * A new template is built for each call, with the current listener, which may be null. Being
	 * protected, it lets subclasses supply a different template.
	 */
	protected WebServiceClientTemplate createHttpConnectionTemplate(HashMap request) {
		WebServiceClientTemplate webServiceClientTemplate = new WebServiceClientTemplate(this.streamSerializer, request);
		webServiceClientTemplate.setStreamListener(this.streamListener);
		return webServiceClientTemplate;
	}

	/**
	 * An "error" key takes priority over "result", and its "type" and "message" are read as
	 * strings for the exception. A reply with neither key returns null.
	 */
	private Object toResult(HashMap response) {
		if (response.containsKey("error")) {
			Map error = (Map)response.get("error");
			throw new JSONRPCException((String)error.get("type"), (String)error.get("message"));
		}
		return response.get("result");
	}

	/**
	 * Example: method "add" with arguments 1 and 2 gives {"method":"add","params": JSON form of
	 * [1,2]}; with no arguments the "params" key is left out entirely.
	 */
	private HashMap toRequestObject(String method, Object[] parameters) {
		HashMap request = new HashMap();
		request.put("method", method);
		if (parameters != null && parameters.length > 0) {
			request.put("params", JSON.toJSONObject(Arrays.asList(parameters)));
		}
		return request;
	}
	
	/**
	 * Affects only templates created after this call.
	 */
	public void setStreamListener(StreamListener streamListener) {
		this.streamListener = streamListener;
	}
}
