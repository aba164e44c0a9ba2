/*
 * Turns an HTTP GET into a call on a NotificationService bean. Query parameters become a map, with
 * one value stored as a String and several as a List. The servlet path becomes the URI, and the
 * reply body is "ok", or "fail" on any exception.
 */
package com.quasavex.nuke.common.module.nq;

import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receive notification by HTTP
 *
 */
public class NotificationReceiverServlet extends HttpServlet {

    private NotificationService notificationService;

    @Override
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse resp) throws ServletException, IOException {
        try {
            Enumeration<String> parameterNames = httpServletRequest.getParameterNames();
            Map<String, Object> parameters = new HashMap<String, Object>();
            while (parameterNames.hasMoreElements()) {
                String parameterName = parameterNames.nextElement();

                String[] parameterValues = httpServletRequest.getParameterValues(parameterName);

                // Example: a=1&a=2&b=3 gives a mapped to the list [1, 2] and b mapped to the
                // string "3".
                parameters.put(parameterName, parameterValues.length > 1 ? Arrays.asList(parameterValues) : parameterValues[0]);
            }
            String uri = httpServletRequest.getServletPath();

            notificationService.notify(uri, parameters);

            // No status is set in either branch, so the outcome shows only in the body text.
            resp.getWriter().write("ok");
        } catch (Exception e) {
            resp.getWriter().write("fail");
        }
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // With a "bean" init parameter the service is looked up by that name; otherwise it is
        // looked up by type, which needs exactly one matching bean in the context.
        String beanName = config.getInitParameter("bean");
        if (beanName != null) {
            notificationService = ApplicationContextWrapper.getContext().getBean(beanName, NotificationService.class);
        } else {
            notificationService = ApplicationContextWrapper.getContext().getBean(NotificationService.class);
        }
    }

}
