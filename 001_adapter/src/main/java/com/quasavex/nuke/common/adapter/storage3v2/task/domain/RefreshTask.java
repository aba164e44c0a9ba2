/*
 * Hibernate entity read from storage_refresh_task describing one hotel's scheduled refresh. It has
 * no setters, so through this class every field comes from the database row. Its identity is the
 * generated DomainObject id, and properties are converted from column text on each read.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.TaskColumns;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Re-marks one hotel's advance-day boundaries as changed when its cron expression fires in the
 * hotel's time zone. Rows are set up in the database.
 */
@Entity
@Table(name = "storage_refresh_task")
public class RefreshTask extends DomainObject implements IRefreshTask {

    private static final long serialVersionUID = 1L;

    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    /**
     * The time zone is nullable and kept as raw text; it is not parsed or checked here.
     */
    @Column(name = "time_zone")
    private String timeZone;

    @Column(name = "priority")
    private Integer priority;

    @Column(name = "cron_expression", nullable = false)
    private String cronExpression;

    @Column(name = "last_executed_date", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastExecutedDate;

    /**
     * Unlike lastExecutedDate, this column may be null, and this class offers no getter for it.
     */
    @Column(name = "last_succeed_date")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastSucceedDate;

    @Column(name = "properties")
    @Type(type = "text")
    private String properties;

    /**
     * The identity is the generated row id, not the hotel code, so one hotel can have several
     * rows.
     */
    @Override
    public Object getIdentity() {
        return getId();
    }

    @Override
    public String getHotelCode() {
        return hotelCode;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public DateTime getLastExecutedDate() {
        return lastExecutedDate;
    }

    /**
     * Each call builds the properties from the stored text; with no setter, they cannot be written
     * back through this class.
     */
    @Override
    public Properties getProperties() {
        return TaskColumns.toProperties(properties);
    }

    @Override
    public String toString() {
        return "RefreshTask [id=" + getId() + ", hotelCode=" + hotelCode + ", timeZone=" + timeZone + ", cronExpression="
                + cronExpression + ", lastExecutedDate=" + lastExecutedDate + "]";
    }
}
