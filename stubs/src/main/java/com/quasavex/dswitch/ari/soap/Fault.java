/* Stand-in for the DSwitch ARI SOAP envelope, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.soap;

import com.quasavex.dswitch.ari.model.ServiceError;

public class Fault {

    private String code;
    private String reason;

    public Fault(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public ServiceError toServiceError() {
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(code);
        serviceError.setValue(reason);
        return serviceError;
    }
}
