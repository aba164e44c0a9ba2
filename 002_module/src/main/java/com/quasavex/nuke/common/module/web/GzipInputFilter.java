/*
 * Makes gzip-compressed request bodies readable as plain bodies for the rest of the filter chain.
 * When Content-Encoding is gzip, the request is swapped for a dynamic proxy. The proxy serves
 * getInputStream and getReader from one shared decompressing stream, hides gzip header values and
 * sends every other call to the real request. All other requests pass through unchanged.
 */
package com.quasavex.nuke.common.module.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.zip.GZIPInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class GzipInputFilter implements Filter {

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest,
			final ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		final HttpServletRequest httpServletRequest = (HttpServletRequest)servletRequest;
		// The header value is matched case-insensitively here.
		if (httpServletRequest.getHeader("Content-Encoding") != null
				&& httpServletRequest.getHeader("Content-Encoding").equalsIgnoreCase("gzip")) {
			
			// The GZIPInputStream constructor reads the gzip header at once, so a body that is not
			// gzip fails with an IOException before the chain runs.
			final InputStream requestStream = new GZIPInputStream(httpServletRequest.getInputStream());
		    servletRequest = (HttpServletRequest) Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(),
				new Class[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args)
						throws Throwable {
						if (method.getName().equals("getInputStream")) {
							// Each call returns a new wrapper, but all wrappers read the same
							// decompressed stream and so share one position.
							return new ServletInputStream() {
								public int read() throws IOException {
									return requestStream.read();
								}
			
								public int read(byte[] b) throws IOException {
									return requestStream.read(b);
								}
			
								public int read(byte[] b, int off, int len) throws IOException {
									return requestStream.read(b, off, len);
								}
							};
						} else if (method.getName().equals("getReader")) {
							// No charset is given, so the platform default charset decodes the
							// text.
							return new InputStreamReader(requestStream);
						} else if (method.getName().equals("getHeader")) {
							Object value = method.invoke(httpServletRequest, args);
							// Only the exact lowercase value "gzip" is hidden, so downstream code
							// sees no Content-Encoding header for such a request.
							if ("gzip".equals(value)) {
								return null;
							} else {
								return value;
							}
						}
						return method.invoke(httpServletRequest, args);
					}
				});
		}
		// Passes on the proxy when the body was compressed and the original request otherwise.
		filterChain.doFilter(servletRequest, servletResponse);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

}
