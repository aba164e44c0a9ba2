/*
 * Sends requests whose servlet path matches a configured key to an HttpService instead of the rest
 * of the chain. init reads each init parameter as a path-to-class pair, instantiates the class and
 * stores it in services. doFilter looks up the servlet path and either runs the matching service
 * or passes the request on. destroy drops the map.
 */
package com.quasavex.nuke.common.module.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultipleServiceFilter implements Filter {
	
	private static final Log log = LogFactory.getLog(MultipleServiceFilter.class);
	
	/**
	 * Keys are init-parameter names, compared exactly with the request's servlet path.
	 */
	private Map<String, HttpService> services;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		Enumeration<?> enumeration = filterConfig.getInitParameterNames();
		services = new HashMap<String, HttpService>();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			String className = filterConfig.getInitParameter(name);
			try {
				// Loaded through this class's own class loader, not the thread context class
				// loader.
				services.put(name, (HttpService) this.getClass().getClassLoader().loadClass(className).newInstance());
			} catch (Exception e) {
				// A class that fails to load is only logged, so its path falls through to the
				// normal chain.
				log.error("init http service [" + className + "] failed", e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
		String path = httpServletRequest.getServletPath();
		// With a parameter named "/ping", only a request whose servlet path is exactly "/ping" is
		// handled here.
		if (services.get(path) == null) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		} else {
			// The service produces the whole response; the chain is not continued.
			services.get(path).execute(httpServletRequest, (HttpServletResponse) servletResponse);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		services = null;
	}

}
