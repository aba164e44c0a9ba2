/* Stand-in for the DSwitch RAD library's ServiceErrorException, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad;

import com.quasavex.dswitch.rad.model.ServiceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A failure the service reports to its caller as service errors (unchecked). */
public class ServiceErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<ServiceError> serviceErrors;

    public ServiceErrorException(ServiceError serviceError) {
        this(Collections.singletonList(serviceError));
    }

    public ServiceErrorException(List<ServiceError> serviceErrors) {
        super(serviceErrors.isEmpty() ? null : serviceErrors.get(0).getCode() + ":" + serviceErrors.get(0).getValue());
        this.serviceErrors = new ArrayList<ServiceError>(serviceErrors);
    }

    public List<ServiceError> getServiceErrors() {
        return serviceErrors;
    }
}
