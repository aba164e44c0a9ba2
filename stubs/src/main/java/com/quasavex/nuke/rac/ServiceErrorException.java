/* Stand-in for the nuke RAC service error, written from its callers in nuke-common. */
package com.quasavex.nuke.rac;

import com.quasavex.nuke.rac.model.ServiceError;

import java.util.ArrayList;
import java.util.List;

public class ServiceErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<ServiceError> serviceErrors;

    public ServiceErrorException(List<ServiceError> serviceErrors) {
        super(String.valueOf(serviceErrors));
        this.serviceErrors = new ArrayList<ServiceError>(serviceErrors);
    }

    public List<ServiceError> getServiceErrors() {
        return serviceErrors;
    }
}
