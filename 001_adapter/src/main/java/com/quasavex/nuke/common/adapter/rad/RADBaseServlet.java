/*
 * Base SOAP servlet that, at init, resolves a static factory method named by an init parameter. It
 * gives the parent MessageProcessServlet a JiBX serializer, an error converter and a message
 * processor. The processor unwraps the request envelope, binds a ServiceContext that carries the
 * request token, and calls the subclass's processRequest. It then copies the collected warnings
 * and the token onto the response and wraps it in a new envelope. Errors become a Server fault
 * carrying the stack trace, and GET is rejected.
 */
package com.quasavex.nuke.common.adapter.rad;

import com.quasavex.dswitch.rad.io.JibxUtils;
import com.quasavex.dswitch.rad.model.ServiceContext;
import com.quasavex.dswitch.rad.soap.Body;
import com.quasavex.dswitch.rad.soap.Envelope;
import com.quasavex.dswitch.rad.soap.Fault;
import com.quasavex.dswitch.rad.wrap.BaseRequest;
import com.quasavex.dswitch.rad.wrap.BaseResponse;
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

public abstract class RADBaseServlet extends MessageProcessServlet {
    public static final String INIT_PARAMETER_RAD_SERVICE_FACTORY = "rad.service.factory";
    public static final Log log = LogFactory.getLog(RADBaseServlet.class);
    /**
     * Resolved in initServlet and null before it; getService invokes it.
     */
    private Method factoryMethod;

    /**
     * Runs while the request's ServiceContext is bound, so code beneath it can read the token and
     * add warnings through ServiceContext.get().
     */
    protected abstract BaseResponse processRequest(BaseRequest baseRequest);

    protected ComponentGetter getComponentGetter() {
        return new InternalComponentGetter();
    }

    /**
     * Invokes the static no-argument factory on every call, so each call gets whatever the factory
     * returns. Any failure is logged and rethrown as an IllegalStateException wrapping the cause.
     */
    public Object getService() {
        try {
            return factoryMethod.invoke(null);
        } catch (Exception e) {
            log.error("Invoke service factory method fails", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value of com.example.Factory.create loads class com.example.Factory through the context
     * class loader and looks up its public no-argument method create. A missing parameter, a value
     * with no dot, or an unknown class or method all fail inside the try and end as a
     * ServletException.
     */
    protected void initServlet(ServletConfig servletConfig) throws ServletException {
        String factoryName = servletConfig.getInitParameter(INIT_PARAMETER_RAD_SERVICE_FACTORY);

        try {
            // the parameter names a static factory method as "fully.qualified.ClassName.methodName"
            int separatorIndex = factoryName.lastIndexOf('.');
            Class factoryClass = Thread.currentThread().getContextClassLoader().loadClass(factoryName.substring(0, separatorIndex));
            factoryMethod = factoryClass.getMethod(factoryName.substring(separatorIndex + 1));
        } catch (Exception e) {
            String errorMessage = "because of invalid init parameter [" + INIT_PARAMETER_RAD_SERVICE_FACTORY + "] value [" + factoryName + "]";
            processInitException(e, errorMessage);
        }
    }

    /**
     * Renders the full stack trace with the platform default charset, for use as fault text.
     */
    private String getStackTrace(Throwable e) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(arrayOutputStream));
        return new String(arrayOutputStream.toByteArray());
    }

    /**
     * Never returns normally: it logs at fatal level and throws a ServletException naming this
     * servlet.
     */
    private void processInitException(Exception e, String causeMessage)
            throws ServletException {
        String errorMessage = "Init servlet [" + getServletName() + "] fails, " + causeMessage;
        log.fatal(errorMessage, e);
        throw new ServletException(errorMessage, e);
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET gets a 400 response; only POST reaches the message processing.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        super.doPost(request, response);
    }

    private class InternalComponentGetter implements ComponentGetter{
        public StreamSerializer getStreamSerializer() {
            // A new serializer is built on each call, bound to the binding factory from JibxUtils.
            JibxStreamSerializer streamSerializer = new JibxStreamSerializer();
            streamSerializer.setBindingFactory(JibxUtils.getIBindingFactory());

            return streamSerializer;
        }

        @Override
        public void setServletConfig(ServletConfig servletConfig) {

        }

        @Override
        public ErrorConvertor getErrorConvertor() {
            return new ErrorConvertor() {
                @Override
                public Object convertToError(Throwable e) {
                    // The whole stack trace becomes the fault string under fault code Server, in
                    // an envelope with no message.
                    Fault fault = new Fault();
                    fault.setCode("Server");
                    String errorMessage = getStackTrace(e);
                    fault.setString(errorMessage);

                    Envelope envelope = new Envelope();
                    Body body = new Body();
                    body.setFault(fault);
                    envelope.setBody(body);

                    return envelope;
                }
            };
        }

        @Override
        public IMessageProcessor getMessageProcessor() {
            return new IMessageProcessor() {
                public Object process(Object envelope) throws Throwable {
                    // The incoming object must be an Envelope whose body message is a BaseRequest,
                    // or the casts throw ClassCastException.
                    Envelope requestEnvelope = (Envelope) envelope;

                    BaseRequest request = (BaseRequest) requestEnvelope.getBody().getMessage();

                    ServiceContext serviceContext = new ServiceContext();
                    serviceContext.setToken(request.getToken());
                    ServiceContext.bind(serviceContext);

                    BaseResponse response;
                    try {
                        response = processRequest(request);
                        response.setServiceWarnings(ServiceContext.get().getServiceWarnings());
                    } finally {
                        // The context is removed whether or not processing throws, so it never
                        // outlives this request.
                        ServiceContext.remove();
                    }

                    // The request token is echoed on the response after the context is gone.
                    response.setToken(request.getToken());

                    Envelope responseEnvelope = new Envelope();
                    Body body = new Body();
                    body.setMessage(response);
                    responseEnvelope.setBody(body);

                    return responseEnvelope;
                }
            };
        }
    }
}
