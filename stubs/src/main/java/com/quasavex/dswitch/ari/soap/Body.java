/* Stand-in for the DSwitch ARI SOAP envelope, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.soap;

/** Holds either a message (request or response) or a fault. */
public class Body {

    private Fault fault;
    private Object message;

    public Body(Object message) {
        if (message instanceof Fault) {
            this.fault = (Fault) message;
        } else {
            this.message = message;
        }
    }

    public Fault getFault() {
        return fault;
    }

    public Object getMessage() {
        return message;
    }
}
