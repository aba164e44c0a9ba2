/* Stand-in for the DSwitch RAD library's SOAP fault, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.soap;

public class Fault {

    private String code;
    private String string;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
