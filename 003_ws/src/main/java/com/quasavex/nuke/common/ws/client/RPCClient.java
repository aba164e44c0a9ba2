/*
 * Calls a named remote method with positional arguments at a URL. Untyped forms return the raw
 * result, and forms taking Class<T> convert it to T. URLWrapper forms carry an alias, and context
 * forms take per-call connection settings.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

public interface RPCClient {

	public Object service(String url, String methodName, Object... parameters);
	
	public <T> T service(String url, String methodName, Class<T> clazz, Object... parameters);
	
	public Object service(URLWrapper urlWrapper, String methodName, Object... parameters);
	
	public <T> T service(URLWrapper urlWrapper, String methodName, Class<T> clazz, Object... parameters);
	
	public Object service(URLWrapper urlWrapper, String methodName, HttpConnectionContext httpConnectionContext, Object... parameters);
	
	public <T> T service(URLWrapper urlWrapper, String methodName, Class<T> clazz, HttpConnectionContext httpConnectionContext, Object... parameters);
}
