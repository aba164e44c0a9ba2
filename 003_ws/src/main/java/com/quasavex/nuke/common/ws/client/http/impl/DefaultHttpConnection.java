/*
 * Wraps one JDK HttpURLConnection for a single exchange. The setters only record the method,
 * headers, content type and body. execute opens the connection, applies the URLSetting timeouts,
 * the optional SSL socket factory and the recorded headers, writes the body (gzipped when
 * Content-Encoding is gzip) and returns the status. The response accessors and close rely on
 * execute having run first, and the response stream is opened once and then reused.
 */
package com.quasavex.nuke.common.ws.client.http.impl;

import com.quasavex.nuke.common.ws.client.http.Constant;
import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.Streamable;
import com.quasavex.nuke.common.ws.client.http.URLSetting;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * one exchange over the JDK HttpURLConnection
 */
public class DefaultHttpConnection implements HttpConnection {
	private static final String CONTENT_ENCODING = "Content-Encoding";

	private final URLWrapper urlWrapper;
	private final URLSetting urlSetting;
	private final SSLSocketFactory sslSocketFactory;
	/**
	 * Insertion-ordered; setting a name again replaces its value, and keys are case-sensitive.
	 */
	private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
	private String httpMethod = "GET";
	/**
	 * The request charset, also used by getResponseReader as the fallback when the reply names
	 * none.
	 */
	private String charset = "UTF-8";
	private Streamable requestStream;
	private HttpURLConnection connection;
	private InputStream responseStream;

	public DefaultHttpConnection(URLWrapper urlWrapper, URLSetting urlSetting, SSLSocketFactory sslSocketFactory) {
		this.urlWrapper = urlWrapper;
		this.urlSetting = urlSetting;
		this.sslSocketFactory = sslSocketFactory;
	}

	@Override
	public URLWrapper getURLWrapper() {
		return urlWrapper;
	}

	@Override
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	@Override
	public void setRequestHeader(String name, String value) {
		requestHeaders.put(name, value);
	}

	@Override
	public void setRequestContentType(String contentType, String charset) {
		// For example, text/xml with UTF-8 gives "text/xml; charset=UTF-8"; a null charset keeps
		// the earlier one.
		if (charset != null) {
			this.charset = charset;
			requestHeaders.put("Content-Type", contentType + "; charset=" + charset);
		} else {
			requestHeaders.put("Content-Type", contentType);
		}
	}

	@Override
	public void setRequestStream(Streamable streamable) {
		this.requestStream = streamable;
	}

	@Override
	public int execute() throws IOException {
		URL url = new URL(urlWrapper.getUrlString());
		connection = (HttpURLConnection) url.openConnection();
		if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
		}
		// The settings are in seconds and HttpURLConnection wants milliseconds; for example, 30
		// becomes 30000, and 0 means no timeout.
		connection.setConnectTimeout(urlSetting.getConnectTimeout() * 1000);
		connection.setReadTimeout(urlSetting.getTimeout() * 1000);
		connection.setRequestMethod(httpMethod);
		connection.setInstanceFollowRedirects(true);
		for (Map.Entry<String, String> each : requestHeaders.entrySet()) {
			connection.setRequestProperty(each.getKey(), each.getValue());
		}
		if (Constant.LOG.isDebugEnabled()) {
			Constant.LOG.debug(httpMethod + " " + urlWrapper + " headers " + requestHeaders);
		}
		if (requestStream != null) {
			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
			if ("gzip".equalsIgnoreCase(requestHeaders.get(CONTENT_ENCODING))) {
				// finish writes the gzip trailer without closing the connection stream, which is
				// closed just below.
				GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
				requestStream.write(gzipOutputStream);
				gzipOutputStream.finish();
			} else {
				requestStream.write(outputStream);
			}
			outputStream.close();
		}
		// Reading the status sends the request if it has not gone out yet and waits for the reply
		// headers.
		return connection.getResponseCode();
	}

	@Override
	public InputStream getResponseStream() throws IOException {
		if (responseStream == null) {
			// Statuses from 400 up use the error stream, since getInputStream throws for them; a
			// missing body becomes an empty stream, and the result is cached so later calls
			// continue the same stream.
			InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (inputStream == null) {
				inputStream = new ByteArrayInputStream(new byte[0]);
			} else if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			responseStream = inputStream;
		}
		return responseStream;
	}

	@Override
	public Reader getResponseReader() throws IOException {
		return new InputStreamReader(getResponseStream(), getResponseCharset());
	}

	private String getResponseCharset() {
		String contentType = connection.getContentType();
		if (contentType != null) {
			for (String each : contentType.split(";")) {
				String part = each.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// For example, text/xml; charset="ISO-8859-1" yields ISO-8859-1; the first
					// charset parameter wins.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return charset;
	}

	@Override
	public String getResponseHeader(String name) {
		// Null before execute has opened the connection.
		return connection == null ? null : connection.getHeaderField(name);
	}

	@Override
	public void close() {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (IOException e) {
				Constant.LOG.debug("close response stream failed", e);
			}
		}
		// The connection is disconnected only when no response stream was opened.
		if (connection != null && responseStream == null) {
			connection.disconnect();
		}
	}
}
