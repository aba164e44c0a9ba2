/*
 * Settings shared by the client interfaces: request content type, body encoding, URL encoding, and
 * the connection factory and executor the client is wired with.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;

public interface Client {

	public void setContentType(String contentType);
	
	public String getContentType();
	
	public void setEncoding(String encoding);
	
	public String getEncoding();	
	
	public void setUrlEncoding(String urlEncoding);
	
	public String getUrlEncoding();	
	
	public void setHttpConnectionFactory(HttpConnectionFactory httpConnectionFactory);
	
	public void setExecutor(Executor executor);
}
