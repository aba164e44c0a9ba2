/*
 * Pushes an availability update to the remote service. The update and contract are checked for
 * null, wrapped together in one UpdateAvailabilityRequest and sent through invoke from
 * AbstractUpdateServiceProxy. Nothing is returned; failure shows only as the ServiceErrorException
 * or ServiceInvocationException raised by invoke, and any warnings are added to the current
 * ServiceContext.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.UpdateAvailabilityService;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.UpdateAvailabilityRequest;
import com.quasavex.dswitch.common.webservice.client.http.URLWrapper;

public class UpdateAvailabilityServiceProxy extends AbstractUpdateServiceProxy implements UpdateAvailabilityService {

    public UpdateAvailabilityServiceProxy() {
        super();
    }

    /**
     * Converts the dswitch URLWrapper by copying its URL string and alias into the nuke type.
     */
    public UpdateAvailabilityServiceProxy(com.quasavex.dswitch.common.webservice.client.http.URLWrapper urlWrapper) {
        super(new com.quasavex.nuke.common.ws.client.http.URLWrapper(urlWrapper.getUrlString(), urlWrapper.getAlias()));
    }

    public UpdateAvailabilityServiceProxy(com.quasavex.nuke.common.ws.client.http.URLWrapper urlWrapper) {
        super(urlWrapper);
    }

    /**
     * The reply is discarded once invoke has checked it for faults and service errors.
     */
    @Override
    public void updateAvailability(AvailabilityUpdate availabilityUpdate, Contract contract) {
        ARIPreconditions.checkNotNull(availabilityUpdate, "availabilityUpdate");
        ARIPreconditions.checkNotNull(contract, "contract");
        invoke(new UpdateAvailabilityRequest(availabilityUpdate, contract));
    }

}
