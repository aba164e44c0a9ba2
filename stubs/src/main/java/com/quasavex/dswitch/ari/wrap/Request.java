/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.Contract;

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

    /** The hotel the request is about, or null when it names none or several. */
    public abstract String getHotelCode();

    /** An empty response of the type that answers this request, carrying its token. */
    public abstract Response createResponse();

    protected <T extends Response> T answer(T response) {
        response.setToken(token);
        return response;
    }
}
