/* Stand-in for the nuke ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.ServiceContext;
import com.quasavex.nuke.ari.wrap.GetAvailabilityChangeRequest;
import com.quasavex.nuke.ari.wrap.GetAvailabilityChangeResponse;
import com.quasavex.nuke.ari.wrap.GetChangeRequest;
import com.quasavex.nuke.ari.wrap.GetChangeResponse;
import com.quasavex.nuke.ari.wrap.GetDailyChangeRequest;
import com.quasavex.nuke.ari.wrap.GetDailyChangeResponse;
import com.quasavex.nuke.ari.wrap.Request;
import com.quasavex.nuke.ari.wrap.Response;

/**
 * Hands each retrieve request to the matching service of the center. A ServiceErrorException becomes a
 * response carrying its service errors; any other failure is thrown on.
 */
public class ARIRetrieveServiceProcessor {

    private ARIRetrieveServiceCenter ariServiceCenter;

    public Response process(Request request) {
        ServiceContext serviceContext = new ServiceContext(request.getToken());
        try {
            if (request instanceof GetChangeRequest) {
                GetChangeRequest getChange = (GetChangeRequest) request;
                GetChangeResponse response = getChange.createResponse();
                response.setChanges(ariServiceCenter.getRetrieveAvailabilityUpdateService()
                        .getChanges(getChange.getCriterias(), request.getContract(), serviceContext));
                return response;
            }
            if (request instanceof GetAvailabilityChangeRequest) {
                GetAvailabilityChangeRequest getAvailability = (GetAvailabilityChangeRequest) request;
                GetAvailabilityChangeResponse response = getAvailability.createResponse();
                response.setAvailabilityUpdate(ariServiceCenter.getRetrieveAvailabilityUpdateService()
                        .getAvailabilityChange(getAvailability.getCriteria(), request.getContract(), serviceContext));
                return response;
            }
            if (request instanceof GetDailyChangeRequest) {
                GetDailyChangeRequest getDaily = (GetDailyChangeRequest) request;
                GetDailyChangeResponse response = getDaily.createResponse();
                response.setDailyUpdate(ariServiceCenter.getRetrieveDailyUpdateService()
                        .getDailyChange(getDaily.getCriteria(), request.getContract(), serviceContext));
                return response;
            }
        } catch (ServiceErrorException e) {
            Response response = request.createResponse();
            response.setServiceErrors(e.getServiceErrors());
            return response;
        }
        throw new IllegalArgumentException("unsupported request " + request.getClass().getSimpleName());
    }

    public void setAriServiceCenter(ARIRetrieveServiceCenter ariServiceCenter) {
        this.ariServiceCenter = ariServiceCenter;
    }
}
