package com.quasavex.nuke.common.module.config.component;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration loaded from a source that tells when it last changed. When reloading is activated, the source's
 * timestamp is polled; when it is newer than the loaded one, the values are reloaded and listeners get an update for
 * each key added, changed or removed.
 */
public abstract class ReloadableConfiguration extends BaseConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(ReloadableConfiguration.class);

    /**
     * timestamp of the loaded values
     */
    protected long timestamp;

    /**
     * poll period when reloading is activated
     */
    protected long reloadIntervalMillis = 60 * 1000L;

    private final boolean reloadActivated;

    private ScheduledExecutorService reloadExecutor;

    public ReloadableConfiguration(String name, boolean reloadActivated) {
        super(name);
        this.reloadActivated = reloadActivated;
    }

    /**
     * @return the current values of the source
     */
    protected abstract Map<String, String> reload();

    /**
     * @return whether the source can be read
     */
    public abstract boolean available();

    /**
     * @return when the source last changed
     */
    protected abstract long getCurrentTimestamp();

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param reloadIntervalMillis poll period when reloading is activated; set before {@link #init()}
     */
    public void setReloadIntervalMillis(long reloadIntervalMillis) {
        this.reloadIntervalMillis = reloadIntervalMillis;
    }

    @Override
    public void init() {
        boolean available;
        try {
            available = available();
        } catch (RuntimeException e) {
            // the source cannot be reached yet: start empty, the reload brings the values once it can
            logger.warn("Configuration [{}] not available at start: {}", getName(), e.toString());
            available = false;
        }
        if (available) {
            long current = getCurrentTimestamp();
            stringMap = reload();
            timestamp = Math.max(timestamp, current);
        }
        if (reloadActivated) {
            startReload();
        }
        super.init();
    }

    /**
     * Reloads when the source is newer than the loaded values and tells the listeners about each changed key.
     */
    protected void checkReload() {
        if (!available()) {
            return;
        }
        long current = getCurrentTimestamp();
        if (current <= timestamp) {
            return;
        }
        Set<String> changedKeys = new HashSet<String>();
        synchronized (this) {
            Map<String, String> oldMap = stringMap;
            Map<String, String> newMap = reload();
            for (Map.Entry<String, String> entry : newMap.entrySet()) {
                if (!oldMap.containsKey(entry.getKey()) || !ObjectUtils.equals(oldMap.get(entry.getKey()), entry.getValue())) {
                    changedKeys.add(entry.getKey());
                }
            }
            for (String key : oldMap.keySet()) {
                if (!newMap.containsKey(key)) {
                    changedKeys.add(key);
                }
            }
            stringMap = newMap;
            timestamp = Math.max(timestamp, current);
        }
        if (!changedKeys.isEmpty()) {
            logger.info("Configuration [{}] reloaded, changed keys {}", getName(), changedKeys);
        }
        for (String key : changedKeys) {
            fireUpdate(key);
        }
    }

    private synchronized void startReload() {
        if (reloadExecutor != null) {
            return;
        }
        reloadExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ConfigurationReload-" + getName());
                thread.setDaemon(true);
                return thread;
            }
        });
        reloadExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    checkReload();
                } catch (Throwable t) {
                    logger.warn("Reload configuration [" + getName() + "] failed", t);
                }
            }
        }, reloadIntervalMillis, reloadIntervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops polling.
     */
    public synchronized void destroy() {
        if (reloadExecutor != null) {
            reloadExecutor.shutdownNow();
            reloadExecutor = null;
        }
    }
}
