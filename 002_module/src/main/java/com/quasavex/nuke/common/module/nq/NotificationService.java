package com.quasavex.nuke.common.module.nq;

import java.util.Map;

/**
 * Called by the receiver servlet; the async publisher forwards each notification to its
 * subscribers.
 */
public interface NotificationService {

    /**
     * Notify client with a JSON object
     *
     * @param uri Client URI identification
     * @param values JSON object
     */
    public void notify(String uri, Map<String, Object> values);
}
