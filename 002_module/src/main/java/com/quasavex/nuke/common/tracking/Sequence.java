package com.quasavex.nuke.common.tracking;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Identifies one run of a procedure; derived sequences are "parent.n".
 */
public class Sequence {

    private final String token;

    private final AtomicInteger derived = new AtomicInteger();

    public Sequence(String token) {
        this.token = token;
    }

    public static Sequence create() {
        return new Sequence(UUID.randomUUID().toString().replace("-", ""));
    }

    public String getToken() {
        return token;
    }

    /**
     * @return the next child sequence
     */
    public Sequence derive() {
        return new Sequence(token + "." + derived.incrementAndGet());
    }

    @Override
    public String toString() {
        return token;
    }
}
