/*
 * Serves, as plain text, the status of the StatusCenter entry named by the prefix request
 * parameter, or answers 404 when there is none.
 */
package com.quasavex.nuke.example.service;

import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.quasavex.nuke.common.module.rpc.status.StatusCenter;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET ?prefix=tracking|http-connect|mongo: the status of the StatusCenter's entry, one key=value line each.
 */
public class StatusServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // A missing prefix parameter is passed on as null, and whatever getStatusAware returns for
        // it decides between 404 and output.
        StatusAware statusAware = StatusCenter.get().getStatusAware(req.getParameter("prefix"));
        if (statusAware == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        resp.setContentType("text/plain;charset=UTF-8");
        // Copying into a TreeMap sorts the lines by key, so the output order is the same on every
        // call.
        for (Map.Entry<String, String> each : new TreeMap<String, String>(statusAware.status()).entrySet()) {
            resp.getWriter().println(each.getKey() + "=" + each.getValue());
        }
    }
}
