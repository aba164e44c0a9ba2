/* Stand-in for the log service, written from its caller in nuke-common (WebServiceLogAppender, LogMessageMarshaller, LogMessageRequest). */
package com.quasavex.stubserver.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST (body gzip when Content-Encoding says so) a batch of log messages, as JSON {"logMessages": [{source, level,
 * className, methodName, lineNumber, message, threadName, date, exception: {message, stackTrace}}]} or, with a
 * text/xml content type, as a SOAP AddLogMessageRequest of LogMessage elements; each message is kept with its
 * "form" (json or soap). GET [?source=..] returns the kept messages as a JSON array.
 */
public class LogServiceServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        InputStream in = req.getInputStream();
        if ("gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();
        boolean soap = req.getContentType() != null && req.getContentType().startsWith("text/xml");
        try {
            if (soap) {
                NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("LogMessage");
                for (int i = 0; i < list.getLength(); i++) {
                    received.add(fromXml((Element) list.item(i)));
                }
            } else {
                for (JsonNode each : MAPPER.readTree(in).path("logMessages")) {
                    Map<String, Object> message = MAPPER.convertValue(each, LinkedHashMap.class);
                    message.put("form", "json");
                    received.add(message);
                }
            }
        } catch (Exception e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "unreadable log messages: " + e);
            return;
        }
        synchronized (messages) {
            messages.addAll(received);
        }
        if (soap) {
            resp.setContentType("text/xml;charset=UTF-8");
            resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><AddLogMessageResponse xmlns=\"http://www.logservice.example\" Count=\"" + received.size() + "\"/></soap:Body></soap:Envelope>");
        } else {
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write("{\"count\":" + received.size() + "}");
        }
    }

    private static Map<String, Object> fromXml(Element element) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        for (String name : new String[] { "Source", "Level", "ClassName", "MethodName", "LineNumber", "ThreadName", "Date" }) {
            message.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), element.getAttribute(name));
        }
        NodeList text = element.getElementsByTagName("Message");
        message.put("message", text.getLength() > 0 ? text.item(0).getTextContent() : null);
        NodeList exceptions = element.getElementsByTagName("Exception");
        if (exceptions.getLength() > 0) {
            Map<String, Object> exception = new LinkedHashMap<String, Object>();
            exception.put("message", ((Element) exceptions.item(0)).getAttribute("Message"));
            exception.put("stackTrace", exceptions.item(0).getTextContent());
            message.put("exception", exception);
        }
        message.put("form", "soap");
        return message;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String source = req.getParameter("source");
        List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
        synchronized (messages) {
            for (Map<String, Object> message : messages) {
                if (source == null || source.equals(message.get("source"))) {
                    selected.add(message);
                }
            }
        }
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), selected);
    }
}
