/*
 * Deletes expired availability change logs by calling AvailabilityChangeLogService.clearExpired
 * for rows older than expiredDays before now. Each run passes clearSizeEachTime as the batch
 * limit. A disabled runnable does nothing, and any failure is caught and logged rather than passed
 * to the caller.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.support;

import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearExpiredAvailabilityChangeRunnable implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(ClearExpiredAvailabilityChangeRunnable.class);

    private AvailabilityChangeLogService availabilityChangeLogService;

    /**
     * Batch limit passed to clearExpired on each run; its setter ignores values of zero or less.
     */
    private int clearSizeEachTime = 50;
    private int expiredDays = 15;

    private boolean enabled = true;

    @Override
    public void run() {
        if (!enabled) {
            logger.debug("::ClearExpiredAvailabilityChangeRunnable is disabled");
            return;
        }

        try {
            // Example: with expiredDays at 15, rows older than the current time minus 15 days are
            // cleared.
            DateTime deadline = new DateTime().minusDays(expiredDays);
            availabilityChangeLogService.clearExpired(deadline, clearSizeEachTime);
            logger.info("clear expired availability change success!");
        } catch (Exception e) {
            logger.error("clear expired availability change failed", e);
        }
    }

    public void setAvailabilityChangeLogService(
            AvailabilityChangeLogService availabilityChangeLogService) {
        this.availabilityChangeLogService = availabilityChangeLogService;
    }

    public void setClearSizeEachTime(int clearSizeEachTime) {
        if (clearSizeEachTime > 0) {
            this.clearSizeEachTime = clearSizeEachTime;
        }
    }

    public void setExpiredDays(int expiredDays) {
        this.expiredDays = expiredDays;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
