/*
 * Servlet that turns each HTTP request into a call on a message processor. At initialization it
 * reads the encoding and content type, then obtains the serializer, error converter and processor
 * from a component getter. For each request it assigns an id, unmarshals the body, processes it
 * and marshals the result. If anything fails, it marshals a converted error instead. Gzip-encoded
 * POST bodies are decompressed transparently. When info logging is on, both bodies are buffered in
 * memory so they can be logged under the request id.
 */
package com.quasavex.nuke.common.ws.server;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.server.getter.ComponentGetter;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;
import com.quasavex.nuke.common.ws.util.ClassUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProcessServlet extends HttpServlet {
    private static final Logger logger = LoggerFactory.getLogger(MessageProcessServlet.class);
    private static final long serialVersionUID = -6123016002789230190L;
    public static final String INIT_COMPONENT_GETTER = "component.getter";
    public static final String INIT_PARAMETER_ENCODING = "encoding";
    public static final String INIT_PARAMETER_CONTENT_TYPE = "content.type";
    /**
     * The default encoding and content type apply only when the matching init parameters are
     * missing or blank.
     */
    protected String encoding = "UTF-8";
    protected String contentType = "text/xml";
    protected ErrorConvertor errorConvertor;
    protected IMessageProcessor messageProcessor;
    protected StreamSerializer streamSerializer;

    protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            // This must run before the body is read, so the request and response use the
            // configured charset.
            request.setCharacterEncoding(encoding);
            response.setCharacterEncoding(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("error encoding [" + encoding + "]", e);
        }

        processService(request, response);
    }

    protected void processService(HttpServletRequest request, HttpServletResponse response) {
        // The id has 32 uppercase hex characters, because a 36-character UUID loses its four
        // hyphens; it ties together the request and response log lines.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();

        try {
            Object requestObject = unmarshalRequest(request, requestId);
            Object responseObject = messageProcessor.process(requestObject);

            respondObject(request, response, responseObject, requestId);
        } catch (Throwable throwable) {
            Log log = this.getLog(request);

            log.error("process error ", throwable);
            try {
                // The error object goes through the same serializer and content type as a normal
                // reply.
                Object error = errorConvertor.convertToError(throwable);

                respondObject(request, response, error, requestId);
            } catch (Throwable e) {
                log.error("cannot handle error", e);

                // Reached only when the error itself cannot be converted or written; the servlet
                // container then handles the failure.
                throw new IllegalStateException(e);
            }
        }
    }

    protected void respondObject(HttpServletRequest request, HttpServletResponse response, Object object, String requestId) throws IOException {
        response.setContentType(contentType);

        OutputStream outputStream = response.getOutputStream();

        Log log = this.getLog(request);
        boolean infoEnabled = log.isInfoEnabled();

        // buffer the response so it can be logged
        if (infoEnabled) {
            outputStream = new ByteArrayOutputStream();
        }

        // marshal the response object
        streamSerializer.marshal(object, outputStream, encoding);

        if (infoEnabled) {
            ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) outputStream;
            String content = new String(byteArrayOutputStream.toByteArray(), encoding);
            log.info(requestId + " response >| " + content);

            // The buffered bytes are copied to the real response only after logging, so nothing
            // reaches the client until marshalling has finished.
            IOUtils.copy(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), response.getOutputStream());
        }
    }

    protected Object unmarshalRequest(HttpServletRequest request, String requestId) throws IOException {
        InputStream inputStream = request.getInputStream();

        Log log = this.getLog(request);
        // buffer the request so it can be logged
        if (log.isInfoEnabled()) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reading the request drains the original stream, so the buffered copy replaces it for
            // the unmarshal step below.
            IOUtils.copy(inputStream, byteArrayOutputStream);
            inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

            String content = new String(byteArrayOutputStream.toByteArray(), encoding);
            log.info(requestId + " request <| " + content);
        }

        // get the webservice request
        return streamSerializer.unmarshal(inputStream, encoding);
    }

    @Override
    public final void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        String encoding = servletConfig.getInitParameter(INIT_PARAMETER_ENCODING);
        // Blank or whitespace-only values are ignored, so the defaults remain.
        if (!stringIsEmpty(encoding)) {
            this.encoding = encoding;
        }
        String contentType = servletConfig.getInitParameter(INIT_PARAMETER_CONTENT_TYPE);
        if (!stringIsEmpty(contentType)) {
            this.contentType = contentType;
        }

        if (CommonWebService.LOG.isDebugEnabled()) {
            CommonWebService.LOG.debug("set encoding [" + this.encoding + "]" + ", contentType [" + contentType + "]");
        }

        ComponentGetter componentGetter = getComponentGetter();
        // The config is handed over before any component is requested, so the getter can use it
        // when building them.
        componentGetter.setServletConfig(servletConfig);

        this.streamSerializer = componentGetter.getStreamSerializer();
        this.errorConvertor = componentGetter.getErrorConvertor();
        this.messageProcessor = componentGetter.getMessageProcessor();

        this.initServlet(servletConfig);
    }

    protected ComponentGetter getComponentGetter() {
        // This is read from the servlet context, not the servlet's own init parameters, so it is
        // shared by every servlet in the application.
        String componentGetterClass = getServletContext().getInitParameter(INIT_COMPONENT_GETTER);

        if (componentGetterClass == null) {
            throw new IllegalArgumentException("the argument " + INIT_COMPONENT_GETTER + " is required");
        }

        try {
            // Any failure to load, instantiate or cast the class is reported as
            // IllegalArgumentException.
            ComponentGetter componentGetter = (ComponentGetter) ClassUtils.getClass(componentGetterClass).newInstance();

            return componentGetter;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot instance the ComponentGetter for class " + INIT_COMPONENT_GETTER, e);
        }

    }

    protected void initServlet(ServletConfig servletConfig) throws ServletException {
        // nothing
    }

    public String getEncoding() {
        return encoding;
    }

    public String getContentType() {
        return contentType;
    }

    protected boolean stringIsEmpty(String message) {
        return (message == null || message.trim().length() == 0);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Only requests that declare a Content-Encoding are wrapped; all others pass through
        // unchanged.
        if (request.getHeader(HEADER_CONTENT_ENCODING) != null) {
            final HttpServletRequest requestImpl = request;

            // A dynamic proxy intercepts only getInputStream and forwards every other call to the
            // real request.
            request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("getInputStream")) {
                        String contentEncoding = requestImpl.getHeader(HEADER_CONTENT_ENCODING);

                        // The match is exact and case-sensitive, so "gzip" is decompressed but
                        // "GZIP" or "deflate" is rejected when the body is read.
                        if ("gzip".equals(contentEncoding)) {
                            return new ServletFilterInputStream(new GZIPInputStream((InputStream) method.invoke(requestImpl, args)));
                        } else {
                            throw new IllegalStateException("Illegal Content-Encoding [" + contentEncoding + "]");
                        }
                    } else {
                        return method.invoke(requestImpl, args);
                    }
                }
            });
        }

        process(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET requests take the same path without decompression.
        process(request, response);
    }

    protected Log getLog(HttpServletRequest httpServletRequest) {
        // The log is chosen by servlet path, so each mapped service can log to a separate stream.
        return CommonWebService.getStreamLog(httpServletRequest.getServletPath());
    }

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

}
