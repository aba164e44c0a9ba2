package com.quasavex.nuke.common.ws.client.http.impl;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.InetAddressFactory;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * makes {@link DefaultHttpConnection}s over the JDK HttpURLConnection, timeouts from the URLSetting of the alias;
 * the JDK resolves the host names itself, so the InetAddressFactory is only kept
 */
public class DefaultHttpConnectionFactory extends BaseConnectionFactory {
	private SSLSocketFactory sslSocketFactory;
	private InetAddressFactory inetAddressFactory;

	@Override
	public HttpConnection getHttpConnection(URLWrapper urlWrapper) throws IOException {
		return new DefaultHttpConnection(urlWrapper, getURLSetting(urlWrapper.getAlias()), sslSocketFactory);
	}

	@Override
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	@Override
	public void setInetAddressFactory(InetAddressFactory inetAddressFactory) {
		this.inetAddressFactory = inetAddressFactory;
	}
}
