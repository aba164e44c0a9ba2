/* Stand-in for the DSwitch RAD library's base request, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.wrap;

public abstract class BaseRequest {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
