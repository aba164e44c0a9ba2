/*
 * Client-side ReservationNotificationService that sends a reservation to a remote endpoint as a
 * SOAP envelope and maps the outcomes to adapter exceptions. sendReservation checks its arguments
 * and wraps them. invoke stamps a token, calls send, merges returned warnings into the context and
 * turns the first service error into a BusinessException. send posts the envelope and rejects SOAP
 * faults. The web service client is created on first use if none is set, and both routes install a
 * JiBX serializer on it.
 */
package com.quasavex.nuke.common.adapter.rad;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.ServiceErrorException;
import com.quasavex.dswitch.rad.io.JibxUtils;
import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.dswitch.rad.model.ServiceContext;
import com.quasavex.dswitch.rad.model.ServiceError;
import com.quasavex.dswitch.rad.model.ServiceWarning;
import com.quasavex.dswitch.rad.soap.Body;
import com.quasavex.dswitch.rad.soap.Envelope;
import com.quasavex.dswitch.rad.soap.Fault;
import com.quasavex.dswitch.rad.wrap.BaseRequest;
import com.quasavex.dswitch.rad.wrap.BaseResponse;
import com.quasavex.dswitch.rad.wrap.SendReservationRequest;
import com.quasavex.dswitch.rad.wrap.SendReservationResponse;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.NetworkException;
import com.quasavex.nuke.common.adapter.exception.SystemException;
import com.quasavex.nuke.common.adapter.exception.UnknownException;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.WebServiceInvocationException;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class RADReservationNotificationServiceProxy implements ReservationNotificationService {
    /**
     * Endpoint handed to the web service client on each send.
     */
    private URLWrapper urlWrapper;
    private WebServiceClient webServiceClient;

    @Override
    public ReservationNotificationConfirmation sendReservation(Reservation reservation, Contract contract) {
        // Null arguments are rejected before any network call.
        if (reservation == null) throw new IllegalArgumentException("reservation must not be null!");
        if (contract == null) throw new IllegalArgumentException("contract must not be null!");

        SendReservationRequest reqeust = new SendReservationRequest();
        reqeust.setReservation(reservation);
        reqeust.setContract(contract);
        // The cast assumes the endpoint answers with a SendReservationResponse.
        SendReservationResponse response = (SendReservationResponse) invoke(reqeust);
        return response.getReservationNotificationConfirmation();
    }

    /**
     * Reuses the token of the bound context, so calls made while serving an incoming request carry
     * its token. With no bound context or a blank token, it uses a new upper-case random UUID, and
     * warnings then go to a local context that is not bound.
     */
    protected BaseResponse invoke(BaseRequest baseRequest) {
        ServiceContext serviceContext = ServiceContext.get();

        if (serviceContext == null) {
            serviceContext = new ServiceContext();
        }

        String token = serviceContext.getToken();

        if (token == null || token.trim().length() == 0) {
            token = UUID.randomUUID().toString().toUpperCase();
        }

        baseRequest.setToken(token);

        try {
            serviceContext.derive();

            BaseResponse response = send(baseRequest);

            addServiceWarnings(serviceContext, response);

            // Only the first service error is reported, with its code, value and properties; any
            // further errors are dropped.
            List<ServiceError> serviceErrors = response.getServiceErrors();
            if (serviceErrors != null && serviceErrors.size() > 0) {
                ServiceError serviceError = serviceErrors.get(0);
                throw new BusinessException(serviceError.getCode(), serviceError.getValue(), serviceError.getProperties());
            } else {
                return response;
            }
        } catch (BusinessException e) {
            throw e;
        } catch (WebServiceInvocationException e) {
            throw new NetworkException(e);
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * When the context has no warnings yet, it takes the response's list itself; otherwise each
     * warning is appended. A response without warnings leaves the context unchanged.
     */
    protected void addServiceWarnings(ServiceContext serviceContext, BaseResponse response) {
        if (response.getServiceWarnings() != null) {
            if (serviceContext.getServiceWarnings() == null) {
                serviceContext.setServiceWarnings(response.getServiceWarnings());
            } else {
                for (ServiceWarning serviceWarning : response.getServiceWarnings()) {
                    serviceContext.addServiceWarning(serviceWarning);
                }
            }
        }
    }

    /**
     * The request goes out in a fresh envelope with a Content-Encoding gzip header. A fault in the
     * reply, for example code Server with text boom, is thrown as an UnknownException with the
     * message Server:boom; otherwise the body message is returned.
     */
    protected BaseResponse send(BaseRequest request) throws ServiceErrorException {
        Envelope requestEnvelope = new Envelope();
        Body body = new Body();
        body.setMessage(request);
        requestEnvelope.setBody(body);

        HttpConnectionContext httpConnectionContext = new HttpConnectionContext();
        httpConnectionContext.setHeaderProperties(new Properties());
        httpConnectionContext.getHeaderProperties().setProperty("Content-Encoding", "gzip");

        // Going through the getter creates a client on first use if none was injected.
        Envelope responseEnvelope = (Envelope) getWebServiceClient().service(urlWrapper, requestEnvelope, httpConnectionContext);

        Fault responseFault = responseEnvelope.getBody().getFault();

        if (responseFault != null) {
            throw new UnknownException(responseFault.getCode() + ":" + responseFault.getString());
        }
        return (BaseResponse) responseEnvelope.getBody().getMessage();
    }

    public URLWrapper getUrlWrapper() {
        return urlWrapper;
    }

    public void setUrlWrapper(URLWrapper urlWrapper) {
        this.urlWrapper = urlWrapper;
    }

    /**
     * An injected client has its stream serializer replaced with a JiBX one.
     */
    public void setWebServiceClient(WebServiceClient webServiceClient) {
        this.webServiceClient = webServiceClient;
        setStreamSerializer(webServiceClient);
    }

    public WebServiceClient getWebServiceClient() {
        if (webServiceClient == null) {
            webServiceClient = new WebServiceClient();
            setStreamSerializer(webServiceClient);
        }

        return webServiceClient;
    }

    /**
     * Each call builds a new serializer bound to the JiBX binding factory.
     */
    protected void setStreamSerializer(WebServiceClient serviceClient) {
        JibxStreamSerializer streamSerializer = new JibxStreamSerializer();
        streamSerializer.setBindingFactory(JibxUtils.getIBindingFactory());
        serviceClient.setStreamSerializer(streamSerializer);
    }

}
