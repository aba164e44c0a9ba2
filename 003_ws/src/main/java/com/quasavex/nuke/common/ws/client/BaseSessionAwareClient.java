/*
 * Holds a delegate Client and forwards content type, URL encoding and encoding to it, so those
 * settings live on the wrapped client. begin and end do nothing here and are left for subclasses,
 * and the begin timestamp is stored only when setBeginTime is called.
 */
package com.quasavex.nuke.common.ws.client;

public abstract class BaseSessionAwareClient extends BaseClient implements SessionAwareClient {
	
	/**
	 * Delegate that receives every content-type and encoding call; it must be set before any of
	 * them, or they throw NullPointerException.
	 */
	private Client client;
	private long beginTime;
	
	@Override
	public void setContentType(String contentType) {
		getClient().setContentType(contentType);
	}

	@Override
	public String getContentType() {
		return getClient().getContentType();
	}	

	@Override
	public void setUrlEncoding(String urlEncoding) {
		getClient().setUrlEncoding(urlEncoding);
	}

	@Override
	public String getUrlEncoding() {
		return getClient().getUrlEncoding();
	}

	@Override
	public void setEncoding(String encoding) {
		getClient().setEncoding(encoding);
	}

	@Override
	public String getEncoding() {
		return getClient().getEncoding();
	}	

	@Override
	public Client getClient() {
		return client;
	}

	@Override
	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * Empty hook; subclasses override it to open a session.
	 */
	@Override
	public void begin() {
	}

	@Override
	public void end() {
	}
	
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	@Override
	public long getBeginTime() {
		return this.beginTime;
	}
}
