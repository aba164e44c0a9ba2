/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

/** The context of one service call: the token that ties a response to its request. */
public class ServiceContext {

    private final String token;

    public ServiceContext(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
