/* Stand-in for the DSwitch RAD library's ServiceWarning, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

public class ServiceWarning {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
