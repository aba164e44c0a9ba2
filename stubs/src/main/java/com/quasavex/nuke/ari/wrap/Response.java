/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.ServiceError;

import java.util.List;

public abstract class Response {

    private String token;
    private List<ServiceError> serviceErrors;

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
}
