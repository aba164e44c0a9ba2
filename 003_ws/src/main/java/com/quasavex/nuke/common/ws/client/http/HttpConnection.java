package com.quasavex.nuke.common.ws.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * one http exchange
 */
public interface HttpConnection {

	public URLWrapper getURLWrapper();

	public void setHttpMethod(String httpMethod);

	public void setRequestHeader(String name, String value);

	public void setRequestContentType(String contentType, String charset);

	public void setRequestStream(Streamable streamable);

	/**
	 * send the request, gzip the body if the header Content-Encoding is gzip
	 * 
	 * @return the http status code
	 */
	public int execute() throws IOException;

	/**
	 * the response body (of an error response too), gunzipped if it came gzipped
	 */
	public InputStream getResponseStream() throws IOException;

	public Reader getResponseReader() throws IOException;

	public String getResponseHeader(String name);

	public void close();
}
