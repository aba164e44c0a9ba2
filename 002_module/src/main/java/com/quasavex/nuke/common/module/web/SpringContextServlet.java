/*
 * Servlet base class that pulls its bean properties from the root web application context, matched
 * by type, when it starts, so subclasses receive collaborators through their setters. It needs a
 * root context to be registered in the servlet context before this servlet initializes.
 */
package com.quasavex.nuke.common.module.web;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextServlet extends HttpServlet {

    public static final Logger logger = LoggerFactory.getLogger(SpringContextServlet.class);

    @Override
    public void init (ServletConfig config) throws ServletException {
        // Runs first so that the standard config handling is in place before injection.
        super.init(config);
        WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        applicationContext.getAutowireCapableBeanFactory().autowireBeanProperties(this, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, true);
    }
}
