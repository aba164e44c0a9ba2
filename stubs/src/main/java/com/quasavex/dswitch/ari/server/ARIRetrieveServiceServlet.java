/* Stand-in for the DSwitch ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.server;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.utils.EnvelopeSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves the DSwitch ARI retrieve API: reads a SOAP envelope (plain or gzip) through the binding "ari",
 * hands it to the RetrieveAvailabilityUpdateService and writes the response envelope, or a fault.
 * <p>
 * The service is the one set with {@link #setRetrieveAvailabilityUpdateService}, else the servlet-context
 * attribute named by init-param "service.attribute" (default: the interface's class name), e.g. a Spring bean
 * exported with ServletContextAttributeExporter. Init-params "encoding" (UTF-8) and "content.type" (text/xml).
 */
public class ARIRetrieveServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String INIT_PARAMETER_ENCODING = "encoding";
    public static final String INIT_PARAMETER_CONTENT_TYPE = "content.type";
    public static final String INIT_PARAMETER_SERVICE_ATTRIBUTE = "service.attribute";

    protected String encoding = "UTF-8";
    protected String contentType = "text/xml";
    protected RetrieveServiceProcessor messageProcessor = new RetrieveServiceProcessor();
    protected ErrorConvertor errorConvertor = new ErrorConvertor();
    protected EnvelopeSerializer streamSerializer = new EnvelopeSerializer();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        if (config.getInitParameter(INIT_PARAMETER_ENCODING) != null) {
            encoding = config.getInitParameter(INIT_PARAMETER_ENCODING);
        }
        if (config.getInitParameter(INIT_PARAMETER_CONTENT_TYPE) != null) {
            contentType = config.getInitParameter(INIT_PARAMETER_CONTENT_TYPE);
        }
        if (messageProcessor.getRetrieveAvailabilityUpdateService() == null) {
            String name = config.getInitParameter(INIT_PARAMETER_SERVICE_ATTRIBUTE);
            if (name == null) {
                name = RetrieveAvailabilityUpdateService.class.getName();
            }
            Object service = config.getServletContext().getAttribute(name);
            if (!(service instanceof RetrieveAvailabilityUpdateService)) {
                throw new ServletException("no RetrieveAvailabilityUpdateService in the servlet-context attribute " + name);
            }
            setRetrieveAvailabilityUpdateService((RetrieveAvailabilityUpdateService) service);
        }
    }

    public void setRetrieveAvailabilityUpdateService(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        messageProcessor.setRetrieveAvailabilityUpdateService(retrieveAvailabilityUpdateService);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding(encoding);
        response.setCharacterEncoding(encoding);
        processService(request, response);
    }

    protected void processService(HttpServletRequest request, HttpServletResponse response) {
        try {
            Object requestObject = unmarshalRequest(request);
            respondObject(request, response, messageProcessor.process(requestObject));
        } catch (Throwable throwable) {
            Log log = getLog(request);
            log.error("process error ", throwable);
            try {
                respondObject(request, response, errorConvertor.convertToError(throwable));
            } catch (Throwable handlingError) {
                log.error("cannot handle error", handlingError);
                throw new IllegalStateException(handlingError);
            }
        }
    }

    protected Object unmarshalRequest(HttpServletRequest request) throws IOException {
        InputStream in = request.getInputStream();
        if ("gzip".equalsIgnoreCase(request.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        Log log = getLog(request);
        if (log.isInfoEnabled()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0;) {
                buffer.write(chunk, 0, n);
            }
            log.info("Receive request <| " + new String(buffer.toByteArray(), encoding));
            in = new ByteArrayInputStream(buffer.toByteArray());
        }
        return streamSerializer.unmarshal(in, encoding);
    }

    protected void respondObject(HttpServletRequest request, HttpServletResponse response, Object object) throws IOException {
        response.setContentType(contentType);
        streamSerializer.marshal(object, response.getOutputStream(), encoding);
    }

    protected Log getLog(HttpServletRequest request) {
        return LogFactory.getLog(getClass());
    }
}
