/*
 * Sends ARI requests as SOAP envelopes through a WebServiceClient and unwraps the reply. Each send
 * builds tracking headers from the current tracker, posts the request inside an Envelope and Body,
 * and throws ServiceErrorException when the reply holds a SOAP fault or a non-empty list of
 * service errors. The client always uses a JiBX serializer installed by setWebServiceClient, which
 * the constructor also calls.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.nuke.ari.ServiceClient;
import com.quasavex.nuke.ari.ServiceErrorException;
import com.quasavex.nuke.ari.soap.Body;
import com.quasavex.nuke.ari.soap.Envelope;
import com.quasavex.nuke.ari.soap.Fault;
import com.quasavex.nuke.ari.utils.JibxUtils;
import com.quasavex.nuke.ari.wrap.Request;
import com.quasavex.nuke.ari.wrap.Response;
import com.quasavex.nuke.common.tracking.EnhancedTracker;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;

import java.util.Properties;

public class ARIWebserviceClient implements ServiceClient {

    /**
     * Name passed with the URL to the web service client.
     */
    private static final String ARI_WEBSERVICE = "ARIWebservice";

    protected WebServiceClient webServiceClient;

    public ARIWebserviceClient() {
        setWebServiceClient(new WebServiceClient());
    }

    @Override
    public Response send(String url, Request request) throws Exception {
        final Envelope envelope = (Envelope) this.webServiceClient.service(
                new URLWrapper(url, ARI_WEBSERVICE),
                new Envelope(new Body(request)), createContext());
        // The fault is checked before the message is read, so a faulted reply never reaches the
        // cast below.
        Fault fault = envelope.getBody().getFault();
        if (fault != null) {
            throw new ServiceErrorException(fault.toServiceError());
        }
        // A response with errors is thrown with its whole error list. A null or empty list means
        // success.
        Response response = (Response)envelope.getBody().getMessage();
        if(response.getServiceErrors() != null && response.getServiceErrors().size() > 0){
            throw new ServiceErrorException(response.getServiceErrors());
        }
        return response;
    }

    protected HttpConnectionContext createContext(){
        // The current tracker must be an EnhancedTracker, or the cast throws ClassCastException.
        EnhancedTracker enhancedTracker = (EnhancedTracker) Trackers.getTracker();
        String procedureName = enhancedTracker.getProcedureName();
        String sequence = enhancedTracker.derive(null);
        // Properties extends Hashtable, so a null procedure name or sequence makes put throw
        // NullPointerException.
        Properties properties = new Properties();
        properties.put("Tracking-Procedure", procedureName);
        properties.put("Tracking-Sequence", sequence);

        HttpConnectionContext context = new HttpConnectionContext();
        context.setHeaderProperties(properties);

        return context;
    }

    /**
     * Installs the serializer on the passed client, replacing any serializer it already had. The
     * client object is changed in place.
     */
    public void setWebServiceClient(WebServiceClient webServiceClient) {
        this.webServiceClient = webServiceClient;
        this.webServiceClient.setStreamSerializer(createSerializer());
    }

    /**
     * Builds a new serializer on each setter call. It uses the binding factory from JibxUtils
     * rather than ARIStreamSerializer.
     */
    private StreamSerializer createSerializer(){
        JibxStreamSerializer serializer = new JibxStreamSerializer();
        serializer.setBindingFactory(JibxUtils.getIBindingFactory());
        return serializer;
    }

}
