/*
 * Answers a GET with the servlet name followed by the group ids that the XmlMessageService
 * reports, written in their string form.
 */
package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.web.SpringContextServlet;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SpringContextServlet: Spring sets its XmlMessageService; answers with the group ids waiting in the queue.
 */
public class QueueStatusServlet extends SpringContextServlet {

    /**
     * Spring sets this through setXmlMessageService; if it is never set, doGet fails with a
     * NullPointerException.
     */
    private XmlMessageService xmlMessageService;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.getWriter().write(getServletName() + " groups=" + xmlMessageService.getGroupIds());
    }

    public void setXmlMessageService(XmlMessageService xmlMessageService) {
        this.xmlMessageService = xmlMessageService;
    }
}
