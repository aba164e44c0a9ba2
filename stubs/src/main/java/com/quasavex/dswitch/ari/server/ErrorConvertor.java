/* Stand-in for the DSwitch ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.server;

import com.quasavex.dswitch.ari.soap.Body;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.soap.Fault;

/** Turns a failure into an envelope holding a SOAP fault (code: the exception's simple class name). */
public class ErrorConvertor {

    public Object convertToError(Throwable throwable) {
        return new Envelope(new Body(new Fault(throwable.getClass().getSimpleName(), String.valueOf(throwable.getMessage()))));
    }
}
