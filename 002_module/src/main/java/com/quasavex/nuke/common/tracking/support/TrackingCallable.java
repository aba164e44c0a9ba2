package com.quasavex.nuke.common.tracking.support;

import com.quasavex.nuke.common.module.exception.RuntimeExceptionWrapper;
import com.quasavex.nuke.common.tracking.Tracker;

import java.util.concurrent.Callable;

/**
 * Runs a callable as one tracked run of the defined procedure (see {@link TrackingTemplate}); a checked exception of
 * the callable comes out wrapped in a {@link RuntimeExceptionWrapper}.
 */
public class TrackingCallable<V> implements Callable<V> {

    private final TrackingDefinition definition;

    private final Callable<V> callable;

    public TrackingCallable(TrackingDefinition definition, Callable<V> callable) {
        this.definition = definition;
        this.callable = callable;
    }

    @Override
    public V call() {
        return new TrackingTemplate(definition.getProcedureName()).execute(new TrackingCallback<V>() {
            @Override
            public V doInTracker(Tracker tracker) {
                try {
                    return callable.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeExceptionWrapper(e);
                }
            }
        });
    }
}
