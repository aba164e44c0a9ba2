/*
 * Records the URI and query string of each HTTP request through a RequestPersistService and then
 * continues the chain. The service is looked up once in init, from the bean factory named by the
 * filter's "factory" init parameter.
 */
package com.quasavex.nuke.common.module.web;

import com.quasavex.nuke.common.module.web.persist.RequestPersistService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 记录前端系统中所有查询条件
 */
public class RequestQueryLogFilter implements Filter {

	protected RequestPersistService requestPersistService;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Resolved once, so every request shares this single service instance.
		requestPersistService = WebUtils.getBeanFactory(filterConfig.getInitParameter("factory")).getBean(RequestPersistService.class);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		// Non-HTTP requests are not recorded but still pass through.
		if (servletRequest instanceof HttpServletRequest) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
			// Saved before the chain runs, so a request is recorded even if later processing
			// fails; the query string is null when the URL has none.
			requestPersistService.saveQueryString(httpServletRequest.getRequestURI(), httpServletRequest.getQueryString());
		}
		filterChain.doFilter(servletRequest, servletResponse);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {

	}

}
