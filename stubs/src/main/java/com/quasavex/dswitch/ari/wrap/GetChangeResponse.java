/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.ARIChange;

import java.util.List;

public class GetChangeResponse extends Response {

    private List<ARIChange> changes;

    public List<ARIChange> getChanges() {
        return changes;
    }

    public void setChanges(List<ARIChange> changes) {
        this.changes = changes;
    }
}
