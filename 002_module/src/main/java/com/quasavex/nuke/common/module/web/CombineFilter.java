/*
 * Bundles several servlet filters behind one filter entry, building them by name at startup and
 * running them in sequence on every request. init resolves each configured name to a class,
 * through a bundled properties file first and a context init-parameter second, then instantiates
 * it, initializes it and appends it to httpFilters. doFilter walks a per-request copy of that list
 * through a private FilterChain and hands off to the container's chain only after the last one.
 * destroy then tears each filter down.
 */
package com.quasavex.nuke.common.module.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombineFilter implements Filter {

	public static final Logger logger = LoggerFactory.getLogger(SpringContextServlet.class);

    /**
     * Filter names used when the context defines no configFilters parameter.
     */
    private static final String[] defaultFilters = new String[] { "spring.session", "service",
            "rpc"};

    private static final String CONFIG_FILTERS = "configFilters";

    private static final String COMMON_FILTER_PROPERTIES = "combine.filters.properties";
    
    /**
     * Built filters in configuration order, which is also the order requests pass through them.
     */
    List<Filter> httpFilters = new ArrayList<Filter>();

    public void init(FilterConfig filterConfig) throws ServletException {
        Properties listenerProperties = new Properties();
        try {
            // A relative resource name, so it is looked up in this class's own package.
            listenerProperties.load(this.getClass().getResourceAsStream(COMMON_FILTER_PROPERTIES));
        } catch (IOException e) {
            throw new RuntimeException("Load common filters failed", e);
        }

        // Read from the servlet context parameters, not from this filter's own init parameters.
        String filtersConfig = filterConfig.getServletContext().getInitParameter(CONFIG_FILTERS);

        String[] filters = defaultFilters;
        if (filtersConfig != null) {
            // A value such as "service, rpc" yields "service" and " rpc", and the space is trimmed
            // at lookup.
            filters = filtersConfig.split(",");
        }

        for (String filter : filters) {
            String filterClass = listenerProperties.getProperty(filter.trim());
            if (filterClass == null) {
                // Fallback for names absent from the properties file, for example a context
                // parameter "filter.rpc".
                filterClass = filterConfig.getServletContext()
                        .getInitParameter("filter." + filter.trim());
            }
            // A name that resolves to no class in either place is skipped without an error.
            if (filterClass != null) {
                filterClass = filterClass.trim();
            	Filter httpFilter = null;
                try {
                	httpFilter = (Filter)
                            Thread.currentThread().getContextClassLoader().loadClass(filterClass)
                                    .newInstance();
                } catch (Exception e) {
                	logger.error("Init common filter [" + filterClass + "] failed", e);
					throw new ServletException("Init common filter [" + filterClass + "] failed", e);
                }

                // Every sub-filter is initialized with this filter's own FilterConfig.
                httpFilter.init(filterConfig);
                httpFilters.add(httpFilter);
            }
        }
    }

    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain)
            throws IOException, ServletException {
    	// A fresh queue per request, so concurrent requests each consume their own copy and
    	// httpFilters is never changed.
    	LinkedList<Filter> list = new LinkedList<Filter>();
    	list.addAll(httpFilters);
    	// Each call pops the next filter and passes this same chain to it. With [A, B], A's call
    	// reaches B, and B's call finds the queue empty and goes on to the container's chain. A
    	// sub-filter that does not call its chain stops all later filters and the target.
    	final FilterChain delegateFilterChain = new FilterChain() {
			public void doFilter(ServletRequest servletRequest,
					ServletResponse servletResponse) throws IOException,
					ServletException {
				if (list.isEmpty()) {
					filterChain.doFilter(servletRequest, servletResponse);
					return;
				}
				Filter filter = list.pop();
				filter.doFilter(servletRequest, servletResponse, this);
			}
		};
		delegateFilterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * Exceptions are swallowed so every remaining filter still gets its destroy call.
     */
    public void destroy() {
    	for (Filter filter : httpFilters) {
    		try {
    			filter.destroy();
    		} catch (Exception e) {
    			continue;
    		}
		}
    }
}
