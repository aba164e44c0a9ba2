/*
 * Keeps only the latest values passed to notify for each URI, in a static map that every instance
 * shares, and writes them out as text for the uri request parameter.
 */
package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.nq.NotificationService;
import com.quasavex.nuke.common.module.web.HttpService;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A subscriber's NotificationService: keeps the last notification per URI; as an HttpService
 * (MultipleServiceFilter) it answers GET ?uri=.. with it.
 */
public class LastNotificationService implements NotificationService, HttpService {

    private static final Map<String, Map<String, Object>> LAST = new ConcurrentHashMap<String, Map<String, Object>>();

    @Override
    public void notify(String uri, Map<String, Object> values) {
        // A later notification for the same URI replaces the earlier one. A null uri or null
        // values make ConcurrentHashMap throw a NullPointerException.
        LAST.put(uri, values);
    }

    @Override
    public void execute(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        try {
            // A URI with no notification yet is answered with the text null, through
            // String.valueOf. Stored values are written in the map's toString form.
            servletResponse.getWriter().write(String.valueOf(LAST.get(servletRequest.getParameter("uri"))));
        } catch (IOException e) {
            throw new IllegalStateException("answer failed", e);
        }
    }
}
