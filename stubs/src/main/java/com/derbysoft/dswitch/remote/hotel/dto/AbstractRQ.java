/* Stand-in for the DerbySoft DSwitch Storage API's AbstractRQ, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

public abstract class AbstractRQ {

    private RequestHeader header;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }
}
