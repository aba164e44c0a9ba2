/*
 * Deprecated wrapper around the dswitch ARI availability update service, with the delegate
 * supplied through the constructor instead of setters. Each call rewrites the contract's channel
 * code, delegates, and turns a CategorizeException into that package's ServiceErrorException with
 * the same code and message.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.ServiceErrorException;
import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.model.ServiceError;
import com.quasavex.nuke.common.adapter.exception.CategorizeException;

import java.util.List;

@Deprecated
public class ARIRetrieveImplWrapper implements RetrieveAvailabilityUpdateService {

    /**
     * Assigned once in the constructor and not checked for null.
     */
    private RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    public ARIRetrieveImplWrapper(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria retrieveChangeCriteria, Contract contract) {
        // The channel code is normalised before the delegate runs. A CategorizeException thrown by
        // either step is caught, while other exceptions propagate.
        try {
            preHandleContract(contract);
            return retrieveAvailabilityUpdateService.getAvailabilityChange(retrieveChangeCriteria, contract);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        }
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterias, Contract contract) {
        try {
            preHandleContract(contract);
            return retrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterias, contract);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        }
    }

    /**
     * Creates an error list with one entry from the code and message. Nothing else from the
     * CategorizeException is kept.
     */
    private ServiceErrorException toServiceErrorException(CategorizeException e) {
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(e.getErrorCode());
        serviceError.setValue(e.getErrorMessage());
        return new ServiceErrorException(serviceError);
    }

    /**
     * Rewrites the caller's contract in place. Two specific codes map to fixed names, and any
     * other value is kept.
     */
    protected void preHandleContract(Contract contract) {
        String channelCode = contract.getChannelCode();
        if ("AA5106D3239972C3DB2C053004C9516DB418".equals(channelCode)) {
            contract.setChannelCode("AGODA");
        } else if ("AA9011CA33A2E854774EA76F2EBF423336C6".equals(channelCode)){
            contract.setChannelCode("BOOKINGCOM");
        }
    }
}
