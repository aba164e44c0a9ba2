/*
 * Contract for obtaining HTTP connections by URL, together with per-site URL settings keyed by
 * site id, and injection points for the SSL socket factory and the host address factory.
 */
package com.quasavex.nuke.common.ws.client.http;

import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public interface HttpConnectionFactory {
	public HttpConnection getHttpConnection(URLWrapper urlWrapper) throws IOException;

	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory);

	public HashMap<String, URLSetting> getSettings();

	public void setSettings(HashMap<String, URLSetting> settings);

	public URLSetting getURLSetting(String siteId);

	public void setInetAddressFactory(InetAddressFactory inetSocketFactory);
}
