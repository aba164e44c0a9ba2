/*
 * Sets up the base ARI service servlet as a retrieve endpoint. On init it takes the two
 * context-aware retrieve services from the Spring root web application context and registers them
 * in a new service center. It then installs a processor that wraps that center.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server;

import com.quasavex.nuke.ari.ARIRetrieveServiceCenter;
import com.quasavex.nuke.ari.ARIRetrieveServiceProcessor;
import com.quasavex.nuke.ari.ARIServiceServlet;
import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.ContextAwareRetrieveDailyUpdateService;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class BaseSpringAppContextARIRetrieveServlet extends ARIServiceServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		ServletContext servletContext = config.getServletContext();
		// This returns null unless a root context, for example one started by
		// ContextLoaderListener, exists before this servlet initialises; getBean below then needs
		// exactly one bean of each service type.
		WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);

		ARIRetrieveServiceCenter ariRetrieveServiceCenter = new ARIRetrieveServiceCenter();
		ariRetrieveServiceCenter.setRetrieveAvailabilityUpdateService(applicationContext.getBean(ContextAwareRetrieveAvailabilityUpdateService.class));
		ariRetrieveServiceCenter.setRetrieveDailyUpdateService(applicationContext.getBean(ContextAwareRetrieveDailyUpdateService.class));

		ARIRetrieveServiceProcessor retrieveServiceProcessor = new ARIRetrieveServiceProcessor();
		retrieveServiceProcessor.setAriServiceCenter(ariRetrieveServiceCenter);

		// The center and processor are fully wired before they are installed, so the servlet never
		// holds a half-built processor.
		setServiceProcessor(retrieveServiceProcessor);
	}

}
