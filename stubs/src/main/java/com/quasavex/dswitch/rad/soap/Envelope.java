/* Stand-in for the DSwitch RAD library's SOAP envelope, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.soap;

public class Envelope {

    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
}
