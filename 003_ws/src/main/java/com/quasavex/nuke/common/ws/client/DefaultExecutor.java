/*
 * Runs one HTTP exchange end to end. It gets a connection from the factory, applies the context's
 * headers and zip type, and lets the template prepare the request. It then executes the request
 * and, on a 2xx status, lets the template read the result. Failures come out as
 * WebServiceInvocationException built with the target host name, and any connection that was
 * obtained is closed in the finally block.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * runs one exchange: headers of the context (its zip type as Content-Encoding), the template, then the status
 * check; a status other than 2xx and IO errors become a {@link WebServiceInvocationException}
 */
public class DefaultExecutor implements Executor {

	@Override
	public Object execute(URLWrapper urlWrapper, HttpConnectionContext context, HttpConnectionFactory factory, HttpConnectionTemplate template) {
		String hostName = getHostName(urlWrapper);
		HttpConnection httpConnection = null;
		try {
			httpConnection = factory.getHttpConnection(urlWrapper);
			if (context != null && context.getHeaderProperties() != null) {
				// Context headers go in first, so on DefaultHttpConnection a header of the same
				// name set later (Content-Encoding here, Content-Type or Accept-Encoding in the
				// template) replaces them.
				for (Map.Entry<Object, Object> each : context.getHeaderProperties().entrySet()) {
					httpConnection.setRequestHeader(String.valueOf(each.getKey()), String.valueOf(each.getValue()));
				}
			}
			if (context != null && context.getZipType() != null) {
				httpConnection.setRequestHeader("Content-Encoding", context.getZipType());
			}
			template.beforeExecute(httpConnection);
			int responseCode = httpConnection.execute();
			// Redirect statuses count as failures too; the error body is read as UTF-8 and placed
			// in the exception.
			if (responseCode < 200 || responseCode >= 300) {
				String responseText = IOUtils.toString(httpConnection.getResponseStream(), "UTF-8");
				throw new WebServiceInvocationException(hostName, responseCode, responseText);
			}
			return template.afterExecute(httpConnection);
		} catch (SocketTimeoutException e) {
			throw new WebServiceInvocationException(hostName, e);
		} catch (SocketException e) {
			throw new WebServiceInvocationException(hostName, e);
		} catch (IOException e) {
			throw new WebServiceInvocationException(hostName, (Throwable) e);
		} finally {
			if (httpConnection != null) {
				httpConnection.close();
			}
		}
	}

	private String getHostName(URLWrapper urlWrapper) {
		try {
			return new URL(urlWrapper.getUrlString()).getHost();
		} catch (MalformedURLException e) {
			return urlWrapper.getUrlString();
		}
	}
}
