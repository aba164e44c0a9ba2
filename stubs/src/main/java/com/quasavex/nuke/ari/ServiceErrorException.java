/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.ServiceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<ServiceError> serviceErrors;

    public ServiceErrorException(ServiceError serviceError) {
        this(Collections.singletonList(serviceError));
    }

    public ServiceErrorException(List<ServiceError> serviceErrors) {
        super(String.valueOf(serviceErrors));
        this.serviceErrors = new ArrayList<ServiceError>(serviceErrors);
    }

    public List<ServiceError> getServiceErrors() {
        return serviceErrors;
    }
}
