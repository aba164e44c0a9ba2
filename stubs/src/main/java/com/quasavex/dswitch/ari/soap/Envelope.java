/* Stand-in for the DSwitch ARI SOAP envelope, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.soap;

public class Envelope {

    private Body body;

    public Envelope(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }
}
