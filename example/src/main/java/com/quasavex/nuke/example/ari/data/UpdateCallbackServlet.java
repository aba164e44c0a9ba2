/*
 * Looks up the IUpdateCallbacker bean once at init from the web application context, then answers
 * each POST by passing the first JSON-RPC parameter to it and writing its boolean back as the
 * result.
 */
package com.quasavex.nuke.example.ari.data;

import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateCallbacker;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

import org.springframework.web.context.support.WebApplicationContextUtils;

/** Serves the agents' JSON-RPC call callback(jobResult) of pull v2 with the IUpdateCallbacker bean. */
public class UpdateCallbackServlet extends HttpServlet {

    private IUpdateCallbacker updateCallbacker;

    @Override
    public void init() throws ServletException {
        // getRequiredWebApplicationContext throws if no Spring context is registered for this
        // servlet context, so init fails rather than leaving the field null.
        updateCallbacker = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext()).getBean(IUpdateCallbacker.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        List<?> params;
        try {
            // Reads the params list of the call, and only its first element, cast to a map, is
            // passed on; a parse failure is answered with 400.
            params = (List<?>) ((Map<?, ?>) JSON.deserialize(req.getReader())).get("params");
        } catch (JSONParseException e) {
            resp.sendError(400, "not a JSON-RPC call");
            return;
        }
        boolean done = updateCallbacker.callback((Map<String, Object>) params.get(0));
        resp.setContentType("text/json");
        // The reply is written by hand as {"result":true} or {"result":false}, the result field
        // that a JSON-RPC caller reads.
        resp.getWriter().write("{\"result\":" + done + "}");
    }
}
