/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

/** A call that did not get an answer (network, I/O); NukePerfErrorTracer counts it as "NetError". */
public class ServiceInvocationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceInvocationException(String url, String requestName, Throwable cause) {
        super("invoke " + requestName + " on [" + url + "] fails: " + cause, cause);
    }
}
