/*
 * Server-side endpoint for availability messages. RACBaseServlet unwraps the envelope, binds a
 * ServiceContext and calls processRequest, which passes the criteria and contract to the
 * configured service object and stores the resulting Availability on the response created from the
 * request.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.wrap.AvailabilityRequest;
import com.quasavex.dswitch.rac.wrap.AvailabilityResponse;
import com.quasavex.dswitch.rac.wrap.BaseRequest;
import com.quasavex.dswitch.rac.wrap.BaseResponse;

public class RACAvailabilityServlet extends RACBaseServlet {

    protected void processRequest(BaseRequest baseRequest, BaseResponse baseResponse) {
        // The service is whatever the init-parameter factory returned. A wrong type fails this
        // cast, and as a runtime exception it goes back to the caller as a service error.
        AvailabilityService availabilityService = (AvailabilityService) getService();
        Contract contract = baseRequest.getContract();
        if (baseRequest instanceof AvailabilityRequest) {
            AvailabilityRequest availabilityRequest = (AvailabilityRequest) baseRequest;
            AvailabilityResponse availabilityResponse = (AvailabilityResponse) baseResponse;
            Availability availability = availabilityService.getAvailability(availabilityRequest.getAvailabilityCriteria(), contract);
            availabilityResponse.setAvailability(availability);
        } else {
            // Any other request type is rejected here, and the base servlet turns this exception
            // into service errors on the response.
            throw new IllegalArgumentException("Invalid request type [" + baseRequest.getClass().getName() + "]");
        }
    }

}
