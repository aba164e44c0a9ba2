/* Stand-in for the DSwitch RAC library's ActionType, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac;

public enum ActionType {
    COMMIT, PREVIEW
}
