/*
 * Extends the message servlet so that a request carrying a wsdl parameter gets the service's WSDL
 * document instead of being processed. The WSDL is read from a servlet-context resource whose path
 * comes from the message processor. The document's base directory placeholder is replaced with the
 * URL this request reached. Errors are returned through the same error conversion as ordinary
 * calls.
 */
package com.quasavex.nuke.common.ws.server;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.server.processor.WsdlSupportMessageProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsdlSupportMessageProcessServlet extends MessageProcessServlet {
    private static final Logger logger = LoggerFactory.getLogger(WsdlSupportMessageProcessServlet.class);
    private static final long serialVersionUID = 6371350471853275930L;
    /**
     * LITERAL mode makes the '#' characters match themselves rather than act as regex syntax.
     */
    private final static Pattern BASE_DIR_PATTERN = Pattern.compile("#basedir#", Pattern.LITERAL);

    @Override
    protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            request.setCharacterEncoding(encoding);
            response.setCharacterEncoding(encoding);

            // The WSDL check needs only parameter names, so "?wsdl", "?WSDL" or "?wsdl=x" all
            // select the WSDL path, whatever the HTTP method.
            if (isProcessWSDL(request, response)) {
                processWSDL(request, response);
            } else {
                processService(request, response);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("error encoding [" + encoding + "]", e);
        } catch (IOException e) {
            // Write failures on the WSDL path are reported as ServletException; failures on the
            // service path are handled inside processService.
            throw new ServletException(e);
        }

    }

    protected void processWSDL(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        try {
            String wsdl = getWSDLContent();

            if (wsdl == null) {
                // A processor without a WSDL path yields null, which is turned into an error
                // response by the catch below.
                throw new IllegalStateException("no wsdl for this service");
            }

            if (logger.isDebugEnabled()) {
                logger.info("server port is " + request.getServerPort());
                logger.info("local post is " + request.getLocalPort());
                logger.info("remote port is " + request.getRemotePort());
            }
            String port = String.valueOf(request.getServerPort());
            StringBuilder baseDir = new StringBuilder(request.getScheme()).append("://").append(request.getServerName()).append(":").append(port).append(request.getContextPath());

            if (CommonWebService.LOG.isDebugEnabled()) {
                CommonWebService.LOG.debug("baseDir -> " + baseDir);
            }

            // Every placeholder occurrence is replaced, so one WSDL file serves whatever host or
            // port clients use.
            String convertedWsdl = BASE_DIR_PATTERN.matcher(wsdl).replaceAll(baseDir.toString());

            respondString(response, convertedWsdl);
        } catch (Exception e) {

            CommonWebService.LOG.error("process error ", e);
            // A fresh id is generated here because the WSDL path never assigned one.
            String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            Object error = this.errorConvertor.convertToError(e);

            respondObject(request, response, error, requestId);
        }
    }

    private void respondString(HttpServletResponse response, String convertedWsdl) throws IOException {

        if (CommonWebService.LOG.isInfoEnabled()) {
            CommonWebService.LOG.info("WSDL Content : " + convertedWsdl);
        }
        // This always uses text/xml, regardless of the configured content type.
        response.setContentType("text/xml");
        // The response writer uses the character encoding set in process.
        IOUtils.copy(new StringReader(convertedWsdl), response.getWriter());
    }

    private String getWSDLContent() {
        // Serving a WSDL requires a processor of the WSDL-aware type; any other processor fails
        // the request.
        if (!(messageProcessor instanceof WsdlSupportMessageProcessor)) {
            throw new WebServiceProcessException("the message processor should be instance of " + WsdlSupportMessageProcessor.class + ", but this is " + messageProcessor.getClass());
        }

        String wsdlPath = ((WsdlSupportMessageProcessor) messageProcessor).getWsdlPath();

        if (wsdlPath == null) {
            return null;
        }
        try {
            InputStream openStream = getServletContext().getResourceAsStream(wsdlPath);

            // Any failure to open or read the resource is reported with the path, then turned into
            // an error response by processWSDL.
            return IOUtils.toString(openStream, encoding);
        } catch (Exception e) {
            throw new WebServiceProcessException("read wsdl file error, [" + wsdlPath + "]", e);
        }
    }

    protected boolean isProcessWSDL(HttpServletRequest request, HttpServletResponse response) {
        Enumeration parameterNames = request.getParameterNames();

        while (parameterNames.hasMoreElements()) {
            Object key = parameterNames.nextElement();

            // Case-insensitive name comparison; parameter values are ignored.
            if (key.toString().equalsIgnoreCase("wsdl")) {
                return true;
            }
        }

        return false;
    }
}
