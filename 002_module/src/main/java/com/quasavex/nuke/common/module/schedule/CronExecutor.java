/*
 * Runs a task on a cron schedule by polling: the wrapped runnable is checked every
 * DEFAULT_CHECK_PERIOD seconds and fires the task only once the predictor says its next matching
 * time has passed, then restarts the predictor from now. Until setCron or setExtendCron is called,
 * each check does nothing.
 */
package com.quasavex.nuke.common.module.schedule;

import com.quasavex.nuke.common.module.cron.Predictor;

import java.util.Date;
import java.util.TimeZone;

public class CronExecutor extends ScheduledExecutor {

    public static final int DEFAULT_CHECK_PERIOD = 5;

    private Predictor predictor;

    public CronExecutor(final Runnable runnable, String name, int delay) {
        super(null, name, delay);
        setRunnable(new Runnable() {

            @Override
            public void run() {
                if (predictor == null) {
                    return;
                }
                if (predictor.nextMatchingDateExpired()) {
                    predictor.setStartDate(new Date());
                    runnable.run();
                }
            }
        });
        setPeriod(CronExecutor.DEFAULT_CHECK_PERIOD);
    }

    public void setCron(String cron) {
        predictor = new Predictor(cron, null);
    }

    /**
     * Expects "zone|cron", for example "UTC|0 0 * * *": text before the first bar is the time zone
     * ID, the rest the cron expression; without a bar, indexOf gives -1 and substring(0, -1)
     * throws.
     */
    public void setExtendCron(String extendCron) {
        int index = extendCron.indexOf("|");
        String cron = extendCron.substring(index + 1);
        predictor = new Predictor(cron, null, TimeZone.getTimeZone(extendCron.substring(0, index)));
    }

}
