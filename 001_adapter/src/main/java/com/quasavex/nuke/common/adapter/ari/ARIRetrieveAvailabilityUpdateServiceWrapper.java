/*
 * Wraps a context-aware availability update retrieval service. Each call first normalises the
 * contract's channel code and then delegates to the wrapped service. A CategorizeException from
 * either step is turned into a ServiceErrorException carrying its code and message, and other
 * exceptions pass through unchanged. The delegate must be set through one of the setters before
 * any call.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.ServiceErrorException;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.ServiceContext;
import com.quasavex.nuke.ari.model.ServiceError;
import com.quasavex.nuke.common.adapter.exception.CategorizeException;

import java.util.List;

public class ARIRetrieveAvailabilityUpdateServiceWrapper implements ContextAwareRetrieveAvailabilityUpdateService {

    /**
     * Delegate that receives every call. It stays null until a setter is called.
     */
    private ContextAwareRetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterias, Contract contract, ServiceContext serviceContext) {
        // The contract is rewritten before delegation, so the delegate sees the normalised channel
        // code. A null contract fails inside preHandleContract.
        try {
            preHandleContract(contract);
            return retrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterias, contract, serviceContext);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        }
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria retrieveChangeCriteria, Contract contract, ServiceContext serviceContext) {
        try {
            preHandleContract(contract);
            return retrieveAvailabilityUpdateService.getAvailabilityChange(retrieveChangeCriteria, contract, serviceContext);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        }
    }

    public void setRetrieveAvailabilityUpdateService(ContextAwareRetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    /**
     * Accepts the plain service interface and wraps it in
     * ContextAwareRetrieveAvailabilityUpdateServiceWrapper. Both setters fill the same field, and
     * the last call wins.
     */
    public void setRetrieveAvailabilityUpdateService(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        setRetrieveAvailabilityUpdateService(new ContextAwareRetrieveAvailabilityUpdateServiceWrapper(retrieveAvailabilityUpdateService));
    }

    /**
     * Only the code and message survive. The CategorizeException's properties and cause are not
     * carried over.
     */
    private ServiceErrorException toServiceErrorException(CategorizeException e) {
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(e.getErrorCode());
        serviceError.setValue(e.getErrorMessage());
        return new ServiceErrorException(serviceError);
    }

    /**
     * Changes the caller's contract in place. Two fixed channel codes are replaced by fixed
     * channel names, and every other code, including null, is left as it is.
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
