package com.quasavex.nuke.example.ws;

import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;
import com.quasavex.nuke.common.ws.server.processor.WebService;

import java.util.Collections;

/**
 * The example's web service: echoes the text of the request in upper case; an empty text is an error,
 * which the servlet answers as a SOAP fault.
 */
public class EchoHandler {

    public EchoMessage echo(EchoMessage request) {
        // Wrapper messages (Header, Body) recurse down to the inner echo element. The answer is
        // rewrapped under the same element name.
        if (request.child != null) {
            return new EchoMessage(request.name, null, echo((EchoMessage) request.child));
        }
        // Whitespace-only text counts as empty.
        if (request.text.trim().isEmpty()) {
            throw new IllegalArgumentException("nothing to echo");
        }
        return new EchoMessage("echo", request.text.toUpperCase(), null);
    }

    /** the message processor of the servlets: WebServiceServlet calls it by name, spring/ws.xml makes its bean with it */
    public static IMessageProcessor processor() {
        WebService webService = new WebService();
        webService.setHandler(new EchoHandler());
        // Keyed by request class name, so every EchoMessage, wrapper or not, goes to echo.
        webService.setHandlerMethodMapping(Collections.singletonMap(EchoMessage.class.getName(), "echo"));
        webService.setWsdlPath("/WEB-INF/wsdl/echo.wsdl");
        return webService;
    }
}
