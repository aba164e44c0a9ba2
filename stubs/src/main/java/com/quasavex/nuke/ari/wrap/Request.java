/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.Contract;

public abstract class Request {

    private String token;
    private Contract contract;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    /** An empty response of the type that answers this request, carrying its token. */
    public abstract Response createResponse();

    protected <T extends Response> T answer(T response) {
        response.setToken(token);
        return response;
    }
}
