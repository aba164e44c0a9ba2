/*
 * GET, PUT and DELETE against a URL, each in string-URL, URLWrapper and context-taking forms. In
 * the implementation the body argument names a sub-resource appended to the URL; the PUT payload
 * is the separate object argument.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

public interface RestClient extends Client {

	public Object get(String url, String body);
	
	public Object get(URLWrapper urlWrapper, String body);
	
	public Object get(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext);
	
	public Object put(String url, String body, Object object);
	
	public Object put(URLWrapper urlWrapper, String body, Object object);
	
	public Object put(URLWrapper urlWrapper, String body, Object object, HttpConnectionContext httpConnectionContext);
	
	public Object delete(String url, String body);
	
	public Object delete(URLWrapper urlWrapper, String body);
	
	public Object delete(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext);
}
