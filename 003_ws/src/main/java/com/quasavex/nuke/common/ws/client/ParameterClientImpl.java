/*
 * Encodes a parameter map as an application/x-www-form-urlencoded query and sends it through a
 * fresh BaseHttpConnectionTemplate on each call, logged under the URL's alias. The shorter service
 * overloads fill in the default method (GET unless setHttpMethod changed it) or a new empty
 * HttpConnectionContext. GET appends the query to the URL; every other method sends it as the
 * body.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * sends form parameters: in the query string for GET, as the form body for POST; returns the response text
 */
public class ParameterClientImpl extends BaseClient implements ParameterClient {
	private String httpMethod = "GET";

	public ParameterClientImpl() {
		setContentType("application/x-www-form-urlencoded");
	}

	@Override
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters) {
		return service(urlWrapper, parameters, httpMethod, new HttpConnectionContext());
	}

	@Override
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, String httpMethod) {
		return service(urlWrapper, parameters, httpMethod, new HttpConnectionContext());
	}

	@Override
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, HttpConnectionContext httpConnectionContext) {
		return service(urlWrapper, parameters, httpMethod, httpConnectionContext);
	}

	@Override
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, String httpMethod, HttpConnectionContext httpConnectionContext) {
		// The query is built before the branch and captured as final by the body writer, so it is
		// encoded only once.
		final String query = toQuery(parameters);
		BaseHttpConnectionTemplate httpConnectionTemplate = new BaseHttpConnectionTemplate();
		httpConnectionTemplate.setHttpMethod(httpMethod);
		httpConnectionTemplate.setLog(CommonWebService.getStreamLog(urlWrapper.getAlias()));
		httpConnectionTemplate.setLogEnabled(isLogEnabled());
		httpConnectionTemplate.setAlias(urlWrapper.getAlias());
		URLWrapper targetURLWrapper = urlWrapper;
		// The method is compared case-insensitively, so "get" also goes to the query string.
		if ("GET".equalsIgnoreCase(httpMethod)) {
			if (query.length() > 0) {
				String url = urlWrapper.getUrlString();
				targetURLWrapper = new URLWrapper(url + (url.contains("?") ? "&" : "?") + query, urlWrapper.getAlias());
			}
		} else {
			httpConnectionTemplate.setStreamable(new Streamable() {
				@Override
				public void write(OutputStream outputStream) throws IOException {
					// URLEncoder output is plain ASCII, so US-ASCII bytes match it exactly.
					outputStream.write(query.getBytes("US-ASCII"));
				}
			});
		}
		return (String) execute(targetURLWrapper, httpConnectionContext, httpConnectionTemplate);
	}

	private String toQuery(Map<String, Object> parameters) {
		StringBuilder query = new StringBuilder();
		if (parameters == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> each : parameters.entrySet()) {
				// Null values are dropped entirely rather than sent empty; for example, {q="a b",
				// x=null} gives q=a+b. Pair order follows the map's iteration order.
				if (each.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(each.getKey(), getUrlEncoding())).append('=')
						.append(URLEncoder.encode(String.valueOf(each.getValue()), getUrlEncoding()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("error url encoding [" + getUrlEncoding() + "]", e);
		}
		return query.toString();
	}

	@Override
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}
}
