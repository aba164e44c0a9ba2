/*
 * Points tracking.listener.status at TrackingStatus in ApplicationConfiguration, and
 * TrackingConfigurator then registers that listener in StatusCenter under "tracking". Three runs
 * of procedure "Sync" end at INFO, WARN and ERROR, so the status counts each level once out of
 * three, and detail level WARN keeps details only for the WARN and ERROR runs. Setting the
 * property to "" then removes the listener. The configuration is a singleton, so clean destroys it
 * after each test.
 */
package com.quasavex.nuke.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.exception.RuntimeExceptionWrapper;
import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.quasavex.nuke.common.module.rpc.status.StatusCenter;
import com.quasavex.nuke.common.module.rpc.status.TrackingStatus;
import com.quasavex.nuke.common.module.spring.ConfigChangeEvent;
import com.quasavex.nuke.common.module.spring.TrackingConfigurator;
import com.quasavex.nuke.common.tracking.event.GlobalTrackingEventMulticaster;
import com.quasavex.nuke.common.tracking.support.DefaultTrackingDefinition;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.quasavex.nuke.common.tracking.support.TrackingCallable;
import com.quasavex.nuke.common.tracking.support.TrackingCallback;
import com.quasavex.nuke.common.tracking.support.TrackingTemplate;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * Tracked procedures feed the TrackingStatus that TrackingConfigurator builds from configuration.
 */
public class TrackingTest {

    @After
    public void clean() {
        ApplicationConfiguration.get().destroy();
    }

    @Test
    public void trackedRunsReachStatus() {
        ApplicationConfiguration configuration = ApplicationConfiguration.get();
        configuration.setProperty("tracking.listener.status", TrackingStatus.class.getName());
        // Runs below WARN get no detail entry in the status.
        configuration.setProperty("tracking.listener.status.detailLevel", "WARN");
        TrackingConfigurator configurator = new TrackingConfigurator();
        try {
            // afterPropertiesSet declares Exception, so it is rethrown unchecked.
            configurator.afterPropertiesSet();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StatusAware status = StatusCenter.get().getStatusAware("tracking");
        assertNotNull(status);

        run(new TrackingCallback<Void>() {
            public Void doInTracker(Tracker tracker) {
                // Trackers.getTracker() reaches the tracker of the run in progress, the same one
                // passed in as tracker.
                Trackers.getTracker().info("fine");
                return null;
            }
        });
        run(new TrackingCallback<Void>() {
            public Void doInTracker(Tracker tracker) {
                // One warn raises this run's level to WARN.
                tracker.warn("slow");
                return null;
            }
        });
        try {
            // The checked IOException comes out wrapped in RuntimeExceptionWrapper with the cause
            // kept, and the run counts as ERROR.
            new TrackingCallable<Void>(new DefaultTrackingDefinition("Sync"), new Callable<Void>() {
                public Void call() throws Exception {
                    throw new IOException("down");
                }
            }).call();
            fail();
        } catch (RuntimeExceptionWrapper e) {
            assertTrue(e.getCause() instanceof IOException);
        }

        Map<String, String> values = status.status();
        // Percentage to two decimals, then matching runs over all runs.
        assertEquals("33.33%(1/3)", values.get("1minutes.INFO"));
        assertEquals("33.33%(1/3)", values.get("1minutes.WARN"));
        assertEquals("33.33%(1/3)", values.get("1minutes.ERROR"));
        int details = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().startsWith("detail.1minutes.Sync.")) {
                details++;
                // The WARN run's detail holds the warn text and the ERROR run's holds the
                // exception.
                assertTrue(entry.getValue(), entry.getValue().contains("[Warn]:slow") || entry.getValue().contains("java.io.IOException: down"));
            }
        }
        assertEquals(2, details);

        // An empty value for the listener property removes the listener from the multicaster.
        configurator.onApplicationEvent(new ConfigChangeEvent(configuration, "tracking.listener.status", ""));
        assertFalse(GlobalTrackingEventMulticaster.get().getListeners().contains(status));
    }

    /** The tracker hands out sequences derived from the running one, and a procedure name even outside any run. */
    @Test
    public void deriveSequence() {
        String[] derived = new TrackingTemplate("Push").execute(new TrackingCallback<String[]>() {
            public String[] doInTracker(Tracker tracker) {
                EnhancedTracker enhanced = (EnhancedTracker) Trackers.getTracker();
                // Two derive calls inside one run give the same prefix with suffixes .1 and .2.
                return new String[] { enhanced.getProcedureName(), enhanced.derive(null), enhanced.derive(null) };
            }
        });
        assertEquals("Push", derived[0]);
        assertTrue(derived[1], derived[1].endsWith(".1") && derived[2].endsWith(".2"));
        assertEquals(derived[1].substring(0, derived[1].length() - 2), derived[2].substring(0, derived[2].length() - 2));
        // Outside any run, getProcedureName still returns a value.
        assertNotNull(((EnhancedTracker) Trackers.getTracker()).getProcedureName());
    }

    private static void run(TrackingCallback<Void> callback) {
        new TrackingTemplate("Sync").execute(callback);
    }
}
