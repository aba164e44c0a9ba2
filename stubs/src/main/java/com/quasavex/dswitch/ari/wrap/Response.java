/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.ServiceError;
import com.quasavex.dswitch.ari.model.ServiceWarning;

import java.util.List;

public abstract class Response {

    private String token;
    private List<ServiceError> serviceErrors;
    private List<ServiceWarning> serviceWarnings;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ServiceError> getServiceErrors() {
        return serviceErrors;
    }

    public void setServiceErrors(List<ServiceError> serviceErrors) {
        this.serviceErrors = serviceErrors;
    }

    public List<ServiceWarning> getServiceWarnings() {
        return serviceWarnings;
    }

    public void setServiceWarnings(List<ServiceWarning> serviceWarnings) {
        this.serviceWarnings = serviceWarnings;
    }
}
