/* Stand-in for the DSwitch RAC library's CancelPolicy, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class CancelPolicy {

    private String description;

    public CancelPolicy() {
    }

    public CancelPolicy(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
