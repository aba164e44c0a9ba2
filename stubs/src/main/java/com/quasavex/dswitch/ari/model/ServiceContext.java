/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The context of the service calls made by one thread: the token sent with each request, a sequence of the
 * calls made under it, and the warnings the responses brought back.
 */
public class ServiceContext {

    private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

    private String token;
    private int sequence;
    private final List<ServiceWarning> serviceWarnings = new ArrayList<ServiceWarning>();

    public static ServiceContext get() {
        return CURRENT.get();
    }

    public static void bind(ServiceContext serviceContext) {
        CURRENT.set(serviceContext);
    }

    public static void remove() {
        CURRENT.remove();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Counts one more call under the token and names it: token-n. */
    public String derive() {
        return token + "-" + (++sequence);
    }

    public void addServiceWarning(ServiceWarning serviceWarning) {
        serviceWarnings.add(serviceWarning);
    }

    public List<ServiceWarning> getServiceWarnings() {
        return serviceWarnings;
    }
}
