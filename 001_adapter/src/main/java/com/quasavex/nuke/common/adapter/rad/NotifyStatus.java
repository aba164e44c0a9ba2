/*
 * Notification outcomes, each carrying a lowercase action string.
 */
package com.quasavex.nuke.common.adapter.rad;

public enum NotifyStatus {
    Modified("modified"), Confirmed("confirmed"), Cancelled("cancelled"), Ignored("ignored"), Error("error");

    private String action;

    NotifyStatus(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Only Modified, Confirmed and Cancelled are sendable; Ignored and Error are not.
     */
    public boolean isSendable() {
        return !Ignored.equals(this) && !Error.equals(this);
    }
}
