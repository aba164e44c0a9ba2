/* Stand-in for the DSwitch ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.server;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.ServiceErrorException;
import com.quasavex.dswitch.ari.model.ServiceContext;
import com.quasavex.dswitch.ari.soap.Body;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.wrap.GetAvailabilityChangeRequest;
import com.quasavex.dswitch.ari.wrap.GetAvailabilityChangeResponse;
import com.quasavex.dswitch.ari.wrap.GetChangeRequest;
import com.quasavex.dswitch.ari.wrap.GetChangeResponse;
import com.quasavex.dswitch.ari.wrap.Request;
import com.quasavex.dswitch.ari.wrap.Response;

/**
 * Hands the request of an envelope to the retrieve service and wraps its answer in an envelope. During the
 * call a ServiceContext with the request's token is bound to the thread; the warnings added to it go out
 * with the response. A ServiceErrorException becomes a response carrying its service errors.
 */
public class RetrieveServiceProcessor {

    private RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    public Object process(Object requestObject) throws Throwable {
        Object message = ((Envelope) requestObject).getBody() == null ? null : ((Envelope) requestObject).getBody().getMessage();
        if (!(message instanceof Request)) {
            throw new IllegalArgumentException("the envelope holds no ARI request");
        }
        Request request = (Request) message;
        ServiceContext serviceContext = new ServiceContext();
        serviceContext.setToken(request.getToken());
        ServiceContext.bind(serviceContext);
        Response response;
        try {
            response = dispatch(request);
        } catch (ServiceErrorException e) {
            response = request.createResponse();
            response.setServiceErrors(e.getServiceErrors());
        } finally {
            ServiceContext.remove();
        }
        if (!serviceContext.getServiceWarnings().isEmpty()) {
            response.setServiceWarnings(serviceContext.getServiceWarnings());
        }
        return new Envelope(new Body(response));
    }

    private Response dispatch(Request request) {
        if (request instanceof GetChangeRequest) {
            GetChangeResponse response = ((GetChangeRequest) request).createResponse();
            response.setChanges(retrieveAvailabilityUpdateService.getChanges(((GetChangeRequest) request).getCriterias(), request.getContract()));
            return response;
        }
        if (request instanceof GetAvailabilityChangeRequest) {
            GetAvailabilityChangeRequest getAvailability = (GetAvailabilityChangeRequest) request;
            GetAvailabilityChangeResponse response = getAvailability.createResponse();
            response.setAvailabilityUpdate(retrieveAvailabilityUpdateService.getAvailabilityChange(getAvailability.getCriteria(), request.getContract()));
            return response;
        }
        throw new IllegalArgumentException("unsupported request " + request.getClass().getSimpleName());
    }

    public RetrieveAvailabilityUpdateService getRetrieveAvailabilityUpdateService() {
        return retrieveAvailabilityUpdateService;
    }

    public void setRetrieveAvailabilityUpdateService(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }
}
