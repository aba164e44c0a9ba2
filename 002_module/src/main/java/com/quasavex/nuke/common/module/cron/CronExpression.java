package com.quasavex.nuke.common.module.cron;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Quartz cron expression (seconds minutes hours day-of-month month day-of-week [year]); quartz's class is final, so
 * this one hands the work on to it.
 */
public class CronExpression {

    private final org.quartz.CronExpression expression;

    public CronExpression(String cronExpression) throws ParseException {
        this.expression = new org.quartz.CronExpression(cronExpression);
    }

    /**
     * @return the first time after the date that matches, null if none
     */
    public Date getNextValidTimeAfter(Date date) {
        return expression.getNextValidTimeAfter(date);
    }

    /**
     * @see #getNextValidTimeAfter(Date)
     */
    public Date getTimeAfter(Date date) {
        return expression.getTimeAfter(date);
    }

    public void setTimeZone(TimeZone timeZone) {
        expression.setTimeZone(timeZone);
    }

    @Override
    public String toString() {
        return expression.getCronExpression();
    }
}
