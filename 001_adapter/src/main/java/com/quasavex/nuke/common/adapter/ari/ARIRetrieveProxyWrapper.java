/*
 * Deprecated wrapper that converts errors in the direction opposite to the other ARI wrappers. It
 * delegates to a RetrieveAvailabilityChangeServiceProxy and turns any ServiceErrorException into a
 * BusinessException. The contract's channel code is passed on untouched.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.ServiceErrorException;
import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.model.ServiceError;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.MissingFieldException;

import java.util.List;

@Deprecated
public class ARIRetrieveProxyWrapper implements RetrieveAvailabilityUpdateService {

    private RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    /**
     * Only the proxy type is accepted, but it is stored as the general service interface.
     */
    public ARIRetrieveProxyWrapper(RetrieveAvailabilityChangeServiceProxy retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria retrieveChangeCriteria, Contract contract) {
        // Only ServiceErrorException is translated, and other runtime exceptions pass through.
        try{
            return retrieveAvailabilityUpdateService.getAvailabilityChange(retrieveChangeCriteria, contract);
        } catch(ServiceErrorException e){
            throw toBusinessException(e);
        }
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract) {
        try{
            return retrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterion, contract);
        } catch(ServiceErrorException e){
            throw toBusinessException(e);
        }
    }

    /**
     * An exception with an empty error list becomes a MissingFieldException naming
     * "ARIServiceError". Otherwise only the first error's code and value are used, so with two
     * errors the second is dropped. getServiceErrors() must not return null here.
     */
    private BusinessException toBusinessException(ServiceErrorException e){
        if(e.getServiceErrors().size() < 1){
            return new MissingFieldException("ARIServiceError");
        }
        ServiceError serviceError = e.getServiceErrors().get(0);
        return new BusinessException(serviceError.getCode(), serviceError.getValue());
    }
}
