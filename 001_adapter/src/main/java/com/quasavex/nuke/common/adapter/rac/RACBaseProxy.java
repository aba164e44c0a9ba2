/*
 * Client plumbing shared by the RAC proxies. invoke gives each request a token from the current
 * ServiceContext, sends it through send, merges returned warnings into that context and maps
 * failures to the adapter's exception types. send wraps the request in an Envelope, posts it to
 * the configured URL and unwraps the reply or throws on a fault. The WebServiceClient is either
 * injected or created lazily, and in both cases it gets a JiBX stream serializer.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.io.JibxUtils;
import com.quasavex.dswitch.rac.model.ServiceContext;
import com.quasavex.dswitch.rac.model.ServiceError;
import com.quasavex.dswitch.rac.model.ServiceWarning;
import com.quasavex.dswitch.rac.soap.Body;
import com.quasavex.dswitch.rac.soap.Envelope;
import com.quasavex.dswitch.rac.soap.Fault;
import com.quasavex.dswitch.rac.wrap.BaseRequest;
import com.quasavex.dswitch.rac.wrap.BaseResponse;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.NetworkException;
import com.quasavex.nuke.common.adapter.exception.SystemException;
import com.quasavex.nuke.common.adapter.exception.UnknownException;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.WebServiceInvocationException;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RACBaseProxy {

    private URLWrapper urlWrapper;

    /**
     * Created on first use by getWebServiceClient if none was injected.
     */
    private WebServiceClient webServiceClient;

    public URLWrapper getUrlWrapper() {
        return urlWrapper;
    }

    public void setUrlWrapper(URLWrapper urlWrapper) {
        this.urlWrapper = urlWrapper;
    }

    protected BaseResponse invoke(BaseRequest baseRequest) {
        // When no context is bound, a fresh one is created, but this method does not bind it, so
        // its token and warnings last only for this call.
        ServiceContext serviceContext = ServiceContext.get();
        if (null == serviceContext) {
            serviceContext = new ServiceContext();
        }
        String token = serviceContext.getToken();
        // A missing or blank token is replaced by an upper-case random UUID and stored on the
        // context, so later calls through the same context reuse it. The server echoes this token
        // in its response.
        if (null == token || token.trim().length() == 0) {
            token = UUID.randomUUID().toString().toUpperCase();
            serviceContext.setToken(token);
        }
        baseRequest.setToken(token);

        serviceContext.derive();

        try {
            BaseResponse baseResponse = send(baseRequest);
            // add service-warnings
            addServiceWarnings(serviceContext, baseResponse);
            // process service-errors
            List<ServiceError> serviceErrors = baseResponse.getServiceErrors();
            // Only the first service error becomes the BusinessException and any further errors
            // are dropped. Warnings have already been merged before this check.
            if (serviceErrors != null && serviceErrors.size() > 0) {
                ServiceError serviceError = serviceErrors.get(0);
                throw new BusinessException(serviceError.getCode(), serviceError.getValue(),
                        serviceError.getProperties());
            }
            return baseResponse;
        } catch (BusinessException e) {
            // It is rethrown unchanged so that the generic catch below does not wrap it in a
            // SystemException.
            throw e;
        } catch (WebServiceInvocationException e) {
            // Transport failures reported by the client become a NetworkException.
            throw new NetworkException(e);
        } catch (Exception e) {
            // Any other exception from sending or unwrapping, such as the fault exception thrown
            // by send or a failed cast, becomes a SystemException.
            throw new SystemException(e);
        }
    }

    /**
     * If the context has no warnings yet, the response's list is passed to it; otherwise each
     * warning is appended one by one. A null list on the response leaves the context unchanged.
     */
    private void addServiceWarnings(ServiceContext serviceContext, BaseResponse baseResponse) {
        if (baseResponse.getServiceWarnings() != null) {
            if (serviceContext.getServiceWarnings() == null) {
                serviceContext.setServiceWarnings(baseResponse.getServiceWarnings());
            } else {
                Iterator<ServiceWarning> iterator = baseResponse.getServiceWarnings().iterator();
                while (iterator.hasNext()) {
                    ServiceWarning serviceWarning = iterator.next();
                    serviceContext.addServiceWarning(serviceWarning);
                }
            }
        }
    }

    /**
     * Wraps the request as Envelope, then Body, then message, and returns the reply body's
     * message. A fault is thrown as an UnknownException with the text code:string, for example
     * "Server:" followed by the stack trace that RACBaseServlet's error convertor writes.
     */
    protected BaseResponse send(BaseRequest message) {
        Envelope requestEnvelope = new Envelope();
        Body body = new Body();
        body.setMessage(message);
        requestEnvelope.setBody(body);

        Envelope responseEnvelope = (Envelope) getWebServiceClient().service(getUrlWrapper(), requestEnvelope);
        Fault fault = responseEnvelope.getBody().getFault();

        //判断是否有错误
        if (fault != null) {
            throw new UnknownException(fault.getCode() + ":" + fault.getString());
        } else {
            return (BaseResponse) responseEnvelope.getBody().getMessage();
        }
    }

    /**
     * Injecting a client also replaces its stream serializer with a new JiBX one, which overwrites
     * any serializer already set on that client.
     */
    public void setWebServiceClient(WebServiceClient webServiceClient) {
        this.webServiceClient = webServiceClient;
        setStreamSerializer(webServiceClient);
    }

    /**
     * Each call builds a new serializer on the JiBX binding factory from JibxUtils, the same
     * factory RACBaseServlet uses on the server side.
     */
    private void setStreamSerializer(WebServiceClient webServiceClient) {
        JibxStreamSerializer serializer = new JibxStreamSerializer();
        serializer.setBindingFactory(JibxUtils.getIBindingFactory());
        webServiceClient.setStreamSerializer(serializer);
    }

    /**
     * When no client was injected, this creates and configures a default one on the first call.
     */
    public WebServiceClient getWebServiceClient() {
        if (null == webServiceClient) {
            webServiceClient = new WebServiceClient();
            setStreamSerializer(webServiceClient);
        }
        return webServiceClient;
    }

}
