/* Stand-in for the DSwitch RAC library's ServiceContext, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import com.quasavex.dswitch.rac.ServiceErrorException;

import java.util.ArrayList;
import java.util.List;

/** The token and warnings of the call in progress, bound to the current thread. */
public class ServiceContext {

    public static final String ERROR_CODE_SYSTEM = "System";

    private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

    private String token;

    private List<ServiceWarning> serviceWarnings;

    public static ServiceContext get() {
        return CURRENT.get();
    }

    public static void bind(ServiceContext serviceContext) {
        CURRENT.set(serviceContext);
    }

    public static void remove() {
        CURRENT.remove();
    }

    /** A context for a nested call: the same token, no warnings yet. */
    public ServiceContext derive() {
        ServiceContext derived = new ServiceContext();
        derived.setToken(token);
        return derived;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ServiceWarning> getServiceWarnings() {
        return serviceWarnings;
    }

    public void setServiceWarnings(List<ServiceWarning> serviceWarnings) {
        this.serviceWarnings = serviceWarnings;
    }

    public void addServiceWarning(ServiceWarning serviceWarning) {
        if (serviceWarnings == null) {
            serviceWarnings = new ArrayList<ServiceWarning>();
        }
        serviceWarnings.add(serviceWarning);
    }

    /** The service errors of a ServiceErrorException, else one "System" error carrying the message. */
    public List<ServiceError> toServiceErrors(Throwable throwable) {
        if (throwable instanceof ServiceErrorException) {
            return new ArrayList<ServiceError>(((ServiceErrorException) throwable).getServiceErrors());
        }
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(ERROR_CODE_SYSTEM);
        serviceError.setValue(throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName());
        List<ServiceError> serviceErrors = new ArrayList<ServiceError>();
        serviceErrors.add(serviceError);
        return serviceErrors;
    }
}
