/*
 * Common base of HTTP clients, holding the settings every call needs: content type, request and
 * URL encodings (both UTF-8 by default), an optional own connection factory and an executor.
 * Subclasses call execute, which pushes these settings into the call's template and passes
 * everything to the executor together with the resolved connection factory.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

public abstract class BaseClient implements Client {
	private String contentType;
	private String encoding = "UTF-8";
	private String urlEncoding = "UTF-8";
	private HttpConnectionFactory httpConnectionFactory;
	/**
	 * Must not be null, since execute calls it without a check.
	 */
	private Executor executor = new DefaultExecutor();
	private boolean logEnabled = true;

	/**
	 * copy the content type, encoding and url encoding of this client into the template, then run it by the executor
	 */
	protected Object execute(URLWrapper urlWrapper, HttpConnectionContext httpConnectionContext, HttpConnectionTemplate httpConnectionTemplate) {
		// Without a content type, the template keeps whatever it already has; both encodings are
		// always copied, even when set to null.
		if (getContentType() != null) {
			httpConnectionTemplate.setContentType(getContentType());
		}
		httpConnectionTemplate.setEncoding(getEncoding());
		httpConnectionTemplate.setUrlEncoding(getUrlEncoding());
		// A missing context is replaced by a fresh one, so the executor never receives null.
		if (httpConnectionContext == null) {
			httpConnectionContext = new HttpConnectionContext();
		}
		// The factory is resolved here on each call, so a change to the shared factory reaches
		// clients without their own from the next call on.
		return executor.execute(urlWrapper, httpConnectionContext, getHttpConnectionFactory(), httpConnectionTemplate);
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setUrlEncoding(String urlEncoding) {
		this.urlEncoding = urlEncoding;
	}

	@Override
	public String getUrlEncoding() {
		return urlEncoding;
	}

	@Override
	public void setHttpConnectionFactory(HttpConnectionFactory httpConnectionFactory) {
		this.httpConnectionFactory = httpConnectionFactory;
	}

	/** the factory given to this client, else the one shared at the time of the call */
	public HttpConnectionFactory getHttpConnectionFactory() {
		return httpConnectionFactory != null ? httpConnectionFactory : CommonWebService.getHttpConnectionFactory();
	}

	@Override
	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}
}
