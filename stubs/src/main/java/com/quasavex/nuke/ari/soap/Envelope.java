/* Stand-in for the nuke ARI SOAP envelope, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.soap;

public class Envelope {

    private Body body;

    public Envelope(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }
}
