/*
 * Sends a map of named parameters and returns the reply as text. The HTTP method can be set once
 * with setHttpMethod or given on each call, and overloads add an optional HttpConnectionContext.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.Map;

public interface ParameterClient extends Client {

	public String service(URLWrapper urlWrapper, Map<String, Object> parameters);
	
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, String httpMethod);
	
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, HttpConnectionContext httpConnectionContext);
	
	public String service(URLWrapper urlWrapper, Map<String, Object> parameters, String httpMethod, HttpConnectionContext httpConnectionContext);
	
	public void setHttpMethod(String httpMethod);
}
