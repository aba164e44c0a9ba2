/*
 * Wraps another connection factory so that every connection it hands out reports to one shared
 * status center. getHttpConnection asks the delegate for a connection and wraps it with the same
 * URL. The SSL, settings and address calls are passed straight through, so configuring this
 * factory configures the delegate it wraps.
 */
package com.quasavex.nuke.common.module.ws;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.InetAddressFactory;
import com.quasavex.nuke.common.ws.client.http.URLSetting;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class StatusAwareHttpConnectionFactory implements HttpConnectionFactory {
	private HttpConnectionFactory httpConnectionFactory;
	private HttpConnectionStatusCenter httpConnectionStatusCenter;

	public StatusAwareHttpConnectionFactory(HttpConnectionFactory httpConnectionFactory, HttpConnectionStatusCenter httpConnectionStatusCenter) {
		this.httpConnectionFactory = httpConnectionFactory;
		this.httpConnectionStatusCenter = httpConnectionStatusCenter;
	}

	public HttpConnection getHttpConnection(URLWrapper urlWrapper) throws IOException {
		// The URL goes both to the delegate, which opens the connection, and to the wrapper, which
		// uses it as the statistics key.
		return new StatusAwareHttpConnection(this.httpConnectionFactory.getHttpConnection(urlWrapper),
											 this.httpConnectionStatusCenter,
											 urlWrapper);
	}

	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		// Forwarded as is; this factory keeps no SSL or settings state of its own.
		this.httpConnectionFactory.setSSLSocketFactory(sslSocketFactory);
	}

	public HashMap<String, URLSetting> getSettings() {
		return this.httpConnectionFactory.getSettings();
	}

	public void setSettings(HashMap<String, URLSetting> settings) {
		this.httpConnectionFactory.setSettings(settings);
	}

	public URLSetting getURLSetting(String alias) {
		return this.httpConnectionFactory.getURLSetting(alias);
	}

	public void setInetAddressFactory(InetAddressFactory inetAddressFactory) {
		this.httpConnectionFactory.setInetAddressFactory(inetAddressFactory);
	}
}
