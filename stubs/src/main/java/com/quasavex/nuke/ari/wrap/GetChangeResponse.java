/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.ARIChange;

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
