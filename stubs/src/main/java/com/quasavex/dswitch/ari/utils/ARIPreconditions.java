/* Stand-in for the DSwitch ARI utilities, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.utils;

public final class ARIPreconditions {

    private ARIPreconditions() {
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }
}
