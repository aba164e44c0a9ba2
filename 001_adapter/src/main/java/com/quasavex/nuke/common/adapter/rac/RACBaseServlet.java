/*
 * Base class for RAC web-service endpoints built on MessageProcessServlet. At init it gets the
 * service object by calling a factory method named in an init parameter. For each message, the
 * inner component getter supplies a JiBX serializer and a processor. The processor unwraps the
 * request, binds a new ServiceContext carrying the caller's token, calls the subclass's
 * processRequest and wraps the response in an Envelope. The getter also supplies an error
 * convertor that turns a throwable into a fault envelope with code Server. Subclasses implement
 * processRequest and cast getService to the interface they serve.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.io.JibxUtils;
import com.quasavex.dswitch.rac.model.ServiceContext;
import com.quasavex.dswitch.rac.soap.Body;
import com.quasavex.dswitch.rac.soap.Envelope;
import com.quasavex.dswitch.rac.soap.Fault;
import com.quasavex.dswitch.rac.wrap.BaseRequest;
import com.quasavex.dswitch.rac.wrap.BaseResponse;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.server.MessageProcessServlet;
import com.quasavex.nuke.common.ws.server.getter.ComponentGetter;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RACBaseServlet extends MessageProcessServlet {

    private static final Log log = LogFactory.getLog(RACBaseServlet.class);

    /**
     * Fault code written by the error convertor; the client's send puts it before the colon in the
     * UnknownException message.
     */
    public static final String FAULT_CODE_SERVER = "Server";
    /**
     * The value has the form fully.qualified.ClassName.methodName.
     */
    public static final String INIT_PARAMETER_RAC_SERVICE_FACTORY = "rac.service.factory";

    private static final long serialVersionUID = -7202444912093797231L;

    /**
     * Set once in initServlet and shared by every request this servlet handles.
     */
    private Object service;

    /**
     * Receives the request and the response created from it. A runtime exception thrown here
     * becomes service errors on the response, not a fault.
     */
    protected abstract void processRequest(BaseRequest baseRequest, BaseResponse baseResponse);

    /**
     * Returns a new inner getter on each call.
     */
    protected ComponentGetter getComponentGetter() {
        return new InternalComponentGetter();
    }

    public Object getService() {
        return service;
    }

    /**
     * The factory method is invoked with a null target and no arguments, so it must be public,
     * static and take no parameters.
     */
    protected void initServlet(ServletConfig servletConfig) throws ServletException {
        // init service
        String rac_service_factory = servletConfig.getInitParameter(INIT_PARAMETER_RAC_SERVICE_FACTORY);
        try {
            // The value is split at its last dot; for example com.example.Factory.create gives the
            // class com.example.Factory and the method create. A missing parameter or a value with
            // no dot throws here, and the catch below handles both.
            int pos = rac_service_factory.lastIndexOf('.');
            // The class is loaded through the current thread's context class loader.
            Class factoryClazz = Thread.currentThread().getContextClassLoader().loadClass(rac_service_factory.substring(0, pos));
            Method method = factoryClazz.getMethod(rac_service_factory.substring(pos + 1));
            // The result is stored as is; its type is checked only when a subclass casts it.
            service = method.invoke(null);
        } catch (Exception e) {
            String cause = "because of invalid init parameter [" + INIT_PARAMETER_RAC_SERVICE_FACTORY + "] value [" + rac_service_factory + "]";
            // Any failure is logged as fatal and rethrown as a ServletException, so the servlet
            // fails to initialise.
            processInitException(e, cause);
        }
    }

    /**
     * Prints the full stack trace into memory and decodes it with the platform default charset;
     * the result becomes the fault string.
     */
    private String getStackTrace(Throwable throwable) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);
        throwable.printStackTrace(ps);
        return new String(os.toByteArray());
    }

    private void processInitException(Exception e, String cause) throws ServletException {
        String errorMessage = "Init servlet [" + getServletName() + "] fails, " + cause;
        log.fatal(errorMessage, e);
        throw new ServletException(errorMessage, e);
    }

    /**
     * A GET only returns fixed text and processes no message.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.getWriter().write("RAC Webservice");
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPost(req, resp);
    }

    /**
     * setServletConfig ignores its argument, so this getter's behaviour never depends on the
     * servlet config.
     */
    private class InternalComponentGetter implements ComponentGetter {

        public void setServletConfig(ServletConfig servletContext) {
        }

        /**
         * A new serializer on each call, built on the same JiBX binding factory as the client
         * proxy.
         */
        public StreamSerializer getStreamSerializer() {
            JibxStreamSerializer jibxStreamSerializer = new JibxStreamSerializer();
            jibxStreamSerializer.setBindingFactory(JibxUtils.getIBindingFactory());
            return jibxStreamSerializer;
        }

        public ErrorConvertor getErrorConvertor() {
            return new ErrorConvertor() {
                // Builds an Envelope whose Body holds a Fault with code Server and the throwable's
                // stack trace as its string.
                public Object convertToError(Throwable throwable) {
                    Fault fault = new Fault();
                    fault.setCode(FAULT_CODE_SERVER);
                    String detailErrorInfo = getStackTrace(throwable);
                    fault.setString(detailErrorInfo);
                    Envelope envelope = new Envelope();
                    Body body = new Body();
                    body.setFault(fault);
                    envelope.setBody(body);
                    return envelope;
                }
            };
        }

        public IMessageProcessor getMessageProcessor() {
            return new IMessageProcessor() {
                public Object process(Object object) throws Throwable {
                    // Both casts run outside the try, so a message that is not a BaseRequest
                    // escapes process instead of becoming a service error.
                    Envelope requestEnvelope = (Envelope) object;
                    BaseRequest baseRequest = (BaseRequest) requestEnvelope.getBody().getMessage();
                    // initialize servicecontext
                    ServiceContext serviceContext = new ServiceContext();
                    // A fresh context for each message carries the caller's token, so warnings are
                    // collected separately for each request.
                    serviceContext.setToken(baseRequest.getToken());
                    ServiceContext.bind(serviceContext);
                    // The request creates its own response type, and processRequest casts the
                    // response to that type and fills it in.
                    BaseResponse baseResponse = baseRequest.createResponse();
                    try {
                        processRequest(baseRequest, baseResponse);
                        // Warnings collected in the context during processing are copied only onto
                        // a successful response.
                        baseResponse.setServiceWarnings(ServiceContext.get().getServiceWarnings());
                    } catch (RuntimeException e) {
                        // The context converts runtime failures into service errors, and the
                        // client proxy throws the first of them as a BusinessException. Checked
                        // throwables are not caught here.
                        baseResponse.setServiceErrors(ServiceContext.get().toServiceErrors(e));
                    } finally {
                        // Unbinding in finally keeps this context from staying bound after
                        // processing, whether or not processing failed.
                        ServiceContext.remove();
                    }
                    // The token is echoed back from the request even when processing failed.
                    baseResponse.setToken(baseRequest.getToken());
                    Envelope responseEnvelope = new Envelope();
                    Body body = new Body();
                    body.setMessage(baseResponse);
                    responseEnvelope.setBody(body);
                    return responseEnvelope;
                }
            };
        }

    }
}
