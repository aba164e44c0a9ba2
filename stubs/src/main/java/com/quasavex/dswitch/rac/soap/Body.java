/* Stand-in for the DSwitch RAC library's SOAP body, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.soap;

public class Body {

    private Object message;
    private Fault fault;

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Fault getFault() {
        return fault;
    }

    public void setFault(Fault fault) {
        this.fault = fault;
    }
}
