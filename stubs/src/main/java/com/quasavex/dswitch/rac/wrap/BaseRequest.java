/* Stand-in for the DSwitch RAC library's base request, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.Contract;

public abstract class BaseRequest {

    private Contract contract;
    private String token;

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** A new, empty response of the type that answers this request. */
    public abstract BaseResponse createResponse();
}
