/*
 * Lists three action states, Initializing, Commited and Rollback, with no data attached.
 */
package com.quasavex.nuke.common.adapter.rac;

public enum ActionState {
    Initializing,
    Commited,
    Rollback
}
