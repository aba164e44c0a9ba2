/* Stand-in for the DSwitch RAC library's base response, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.ServiceError;
import com.quasavex.dswitch.rac.model.ServiceWarning;
import java.util.List;

public abstract class BaseResponse {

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
