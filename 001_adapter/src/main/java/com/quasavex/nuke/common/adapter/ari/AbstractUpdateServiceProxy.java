/*
 * Supplies the shared call path for the ARI proxies. A subclass builds a Request and calls invoke,
 * which binds a token from the current ServiceContext, wraps the request in a SOAP Envelope and
 * sends it through the ObjectClient to the URL held in urlWrapper. It then turns the reply into
 * either a Response or a ServiceErrorException, copying any warnings into the same ServiceContext
 * first. The ObjectClient and urlWrapper are instance state shared by every call, and urlWrapper
 * must be set, by constructor or setter, before the first invoke or the null check there fails.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.ServiceErrorException;
import com.quasavex.dswitch.ari.ServiceInvocationException;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.ServiceContext;
import com.quasavex.dswitch.ari.model.ServiceWarning;
import com.quasavex.dswitch.ari.soap.Body;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.soap.Fault;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.Request;
import com.quasavex.dswitch.ari.wrap.Response;
import com.quasavex.nuke.common.ws.client.ObjectClient;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;

import java.util.Collection;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractUpdateServiceProxy {

    /**
     * Header keys sent with each HTTP call: doInvoke fills channel and supplier from the Contract,
     * and hotel only when the request carries a hotel code.
     */
    public static final String HEADER_SUPPLIER_CODE = "supplier.code";
    public static final String HEADER_CHANNEL_CODE = "channel.code";
    public static final String HEADER_HOTEL_CODE = "hotel.code";

    protected final Log log = LogFactory.getLog(getClass());
    /**
     * Serializer fetched once per proxy and attached to every ObjectClient passed to
     * setObjectClient, so a replacement client uses it too.
     */
    protected final JibxStreamSerializer streamSerializer = ARIStreamSerializer.getInstance();

    protected URLWrapper urlWrapper;
    protected ObjectClient objectClient;

    /**
     * Starts with a WebServiceClient but no URL, so setUrlWrapper must be called before invoke.
     */
    public AbstractUpdateServiceProxy() {
        setObjectClient(new WebServiceClient());
    }

    public AbstractUpdateServiceProxy(URLWrapper urlWrapper) {
        this();
        setUrlWrapper(urlWrapper);
    }

    /**
     * Runs one call end to end. The token is bound before derive is called on the context.
     * Warnings are bound before service errors are checked, so they reach the context even when
     * the call then throws. A SOAP fault and a non-empty error list both become
     * ServiceErrorException, while transport failures arrive from doInvoke as
     * ServiceInvocationException.
     */
    protected Response invoke(Request request) throws ServiceErrorException, ServiceInvocationException {
        ARIPreconditions.checkNotNull(request, "request");
        ARIPreconditions.checkNotNull(urlWrapper, "urlWrapper");

        if (log.isDebugEnabled()) {
            log.debug("Invoke [" + urlWrapper + "], request : " + request);
        }

        ServiceContext serviceContext = getServiceContext();
        associateToken(request, serviceContext);

        serviceContext.derive();

        Envelope responseEnvelope = doInvoke(request, request.getContract());

        // A fault wins: the message body is read and cast to Response only when no fault is
        // present.
        Fault responseFault = responseEnvelope.getBody().getFault();
        if (responseFault != null) {
            throw new ServiceErrorException(responseFault.toServiceError());
        } else {
            Response response = (Response) responseEnvelope.getBody().getMessage();
            bindWarning(response, serviceContext);
            if (!isEmpty(response.getServiceErrors()))
                throw new ServiceErrorException(response.getServiceErrors());
            else {
                return response;
            }
        }
    }

    /**
     * Builds fresh headers for every call and sends the Envelope. Any exception is rethrown as
     * ServiceInvocationException naming the URL and the request class, including the
     * NullPointerException that Properties.setProperty raises when the contract's channel or
     * supplier code is null.
     */
    protected Envelope doInvoke(Request request, Contract contract) {
        Envelope requestEnvelope = new Envelope(new Body(request));
        try {
            HttpConnectionContext httpConnectionContext = new HttpConnectionContext();
            Properties header = new Properties();
            header.setProperty(HEADER_CHANNEL_CODE, contract.getChannelCode());
            header.setProperty(HEADER_SUPPLIER_CODE, contract.getSupplierCode());
            if (request.getHotelCode() != null) {
                header.setProperty(HEADER_HOTEL_CODE, request.getHotelCode());
            }
            header.setProperty("Content-Encoding", "gzip");
            httpConnectionContext.setHeaderProperties(header);
            return (Envelope) objectClient.service(urlWrapper, requestEnvelope, httpConnectionContext);
        } catch (Exception e) {
            throw new ServiceInvocationException(urlWrapper.toString(), request.getClass().getSimpleName(), e);
        }

    }

    /**
     * Reuses the context's token when present; otherwise a random UUID is stored in the context,
     * so later calls sharing that context send the same token.
     */
    protected void associateToken(Request request, ServiceContext serviceContext) {
        String token = serviceContext.getToken();
        if (token == null) {
            token = newTemporaryToken();
            serviceContext.setToken(token);
        }
        if (log.isDebugEnabled()) {
            log.debug("Bound token [" + token + "]");
        }
        request.setToken(token);
    }

    protected String newTemporaryToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Uses the context returned by ServiceContext.get, or a new one when that returns null.
     */
    protected ServiceContext getServiceContext() {
        ServiceContext serviceContext = ServiceContext.get();
        if (serviceContext == null) {
            serviceContext = new ServiceContext();
        }
        return serviceContext;
    }

    /**
     * Null or empty warning lists are skipped; otherwise each warning is appended to the context
     * in reply order.
     */
    protected void bindWarning(Response response, ServiceContext serviceContext) {
        if (isEmpty(response.getServiceWarnings()))
            return;
        for (ServiceWarning serviceWarning : response.getServiceWarnings())
            serviceContext.addServiceWarning(serviceWarning);
    }

    /**
     * Rejects null, then attaches this proxy's serializer to the new client.
     */
    public void setObjectClient(ObjectClient objectClient) {
        ARIPreconditions.checkNotNull(objectClient, "objectClient");
        this.objectClient = objectClient;
        this.objectClient.setStreamSerializer(streamSerializer);
    }

    /**
     * Treats null the same as an empty collection.
     */
    private static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public URLWrapper getUrlWrapper() {
        return this.urlWrapper;
    }

    public void setUrlWrapper(URLWrapper urlWrapper) {
        ARIPreconditions.checkNotNull(urlWrapper, "urlWrapper");
        this.urlWrapper = urlWrapper;
    }
}
