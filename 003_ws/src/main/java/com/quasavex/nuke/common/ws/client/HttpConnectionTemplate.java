/*
 * A two-phase hook around one exchange: beforeExecute fills in the request before the connection
 * runs, and afterExecute turns a successful response into the caller's result; the setters
 * configure content type, encodings and logging beforehand.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * prepares the request of an {@link HttpConnection} and reads its response
 */
public interface HttpConnectionTemplate {

	public void beforeExecute(HttpConnection httpConnection);

	public Object afterExecute(HttpConnection httpConnection) throws IOException;

	public void setContentType(String contentType);

	public void setEncoding(String encoding);

	public void setUrlEncoding(String urlEncoding);

	public void setLog(Log log);

	public void setLogEnabled(boolean logEnabled);
}
