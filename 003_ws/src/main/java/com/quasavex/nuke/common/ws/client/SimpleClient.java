/*
 * Plain HTTP client that returns text, raw streams or readers. Most operations come in URL-string
 * and URLWrapper forms, each with or without an HttpConnectionContext. A String body gets a String
 * reply, and a stream or reader body gets the same kind back.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.InputStream;
import java.io.Reader;

public interface SimpleClient extends Client {

	public String get(String url);

	public String get(URLWrapper urlWrapper);

	public String get(String url, HttpConnectionContext httpConnectionContext);

	public String get(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext);

	public String post(String url, String body);

	public String post(URLWrapper urlWrapper, String body);

	public String post(String url, String body, HttpConnectionContext httpConnectionContext);

	public String post(URLWrapper urlWrapper, String body, HttpConnectionContext httpConnectionContext);

	/**
	 * Streamed posts take only a URLWrapper, never a plain URL string.
	 */
	public InputStream post(URLWrapper urlWrapper, InputStream inputStream);

	public Reader post(URLWrapper urlWrapper, Reader reader);

	public InputStream post(URLWrapper urlWrapper, InputStream inputStream, HttpConnectionContext httpConnectionContext);

	public Reader post(URLWrapper urlWrapper, Reader reader, HttpConnectionContext httpConnectionContext);

	/**
	 * Returns the reply as raw bytes, while getAsReader returns character data.
	 */
	public InputStream getAsStream(String url);

	public InputStream getAsStream(URLWrapper urlWrapper);

	public Reader getAsReader(String url);

	public Reader getAsReader(URLWrapper urlWrapper);

	public InputStream getAsStream(String url, HttpConnectionContext httpConnectionContext);

	public InputStream getAsStream(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext);

	public Reader getAsReader(String url, HttpConnectionContext httpConnectionContext);

	/**
	 * Declared to return Object, unlike the String-URL overload, so a caller that needs a Reader
	 * must cast.
	 */
	public Object getAsReader(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext);
}
