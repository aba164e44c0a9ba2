/*
 * At init, looks up the XmlMessageHandler bean named by the init-param "bean" in the web
 * application context. Each POST reads a JSON-RPC body, passes its first two params to handle as
 * the group id and the size, and answers with a null result.
 */
package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.xmlmessageV2.support.XmlMessageHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.plastosome.json.JSON;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Serves the JSON-RPC call that XmlMessageHandlerRpcImpl makes, handleXmlMessages(groupId, size), with the
 * XmlMessageHandler bean named by the init-param "bean".
 */
public class XmlMessageHandlerRpcServlet extends HttpServlet {

    private XmlMessageHandler xmlMessageHandler;

    @Override
    public void init() throws ServletException {
        // getRequiredWebApplicationContext throws when no root context is set up, so the servlet
        // fails at init rather than on its first request.
        xmlMessageHandler = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
                .getBean(getInitParameter("bean"), XmlMessageHandler.class);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        List<?> params;
        try {
            // A body that cannot be read as JSON, or that is not a JSON object, gets a 400 reply,
            // and handle is not called.
            params = (List<?>) ((Map<?, ?>) JSON.deserialize(req.getReader())).get("params");
        } catch (Exception e) {
            resp.sendError(400, "not a JSON-RPC call");
            return;
        }
        // params[0] must be a string and params[1] a number. For example, ["g1", 50.5] calls
        // handle("g1", 50), because intValue drops the fraction.
        xmlMessageHandler.handle((String) params.get(0), ((Number) params.get(1)).intValue());
        resp.setContentType("text/json");
        // The reply always holds a null result and no id.
        resp.getWriter().write("{\"result\":null}");
    }
}
