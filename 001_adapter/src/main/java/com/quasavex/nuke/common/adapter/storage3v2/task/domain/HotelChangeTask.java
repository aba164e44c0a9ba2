/*
 * Hibernate entity read from storage_hotel_change_task that describes a recurring poll for one
 * hotel and change type. Through this class it is mostly read-only: only timestamp and status have
 * setters, and the other fields come from the database row. Its identity is the generated
 * DomainObject id. Properties are stored as text and converted on each read.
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
 * Polls Storage for one hotel's changes of one type ("Avail", "Rate", "Inventory") over the days
 * startDay..endDay from today, when its cron expression fires. Rows are set up in the database.
 */
@Entity
@Table(name = "storage_hotel_change_task")
public class HotelChangeTask extends DomainObject implements IHotelChangeTask {

    private static final long serialVersionUID = 1L;

    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    @Column(name = "type", nullable = false)
    private String type;

    @Column(name = "priority")
    private Integer priority;

    /**
     * The span is stored as day counts, not dates, so the dates it covers move forward every day;
     * for example startDay 0 and endDay 30 covers today through 30 days ahead.
     */
    @Column(name = "start_day", nullable = false)
    private Integer startDay;

    @Column(name = "end_day", nullable = false)
    private Integer endDay;

    @Column(name = "retrieve_type")
    private String retrieveType;

    @Column(name = "change_timestamp")
    private String timestamp;

    @Column(name = "status", nullable = false)
    private String status;

    /**
     * The cron expression is stored as text and is not parsed or checked here.
     */
    @Column(name = "cron_expression", nullable = false)
    private String cronExpression;

    /**
     * Both dates are required columns mapped as joda DateTime; this class has no setters for them,
     * so it only reads them.
     */
    @Column(name = "last_executed_date", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastExecutedDate;

    @Column(name = "last_retrieved_date", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastRetrievedDate;

    @Column(name = "properties")
    @Type(type = "text")
    private String properties;

    /**
     * The identity is the generated row id, unlike FetchTask, which answers with its business key.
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
    public String getType() {
        return type;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    @Override
    public Integer getStartDay() {
        return startDay;
    }

    @Override
    public Integer getEndDay() {
        return endDay;
    }

    @Override
    public String getRetrieveType() {
        return retrieveType;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Timestamp and status are the only fields this class lets callers change, so they are the
     * only values it can write back.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public DateTime getLastExecutedDate() {
        return lastExecutedDate;
    }

    @Override
    public DateTime getLastRetrievedDate() {
        return lastRetrievedDate;
    }

    /**
     * There is no setter for properties here; the result is rebuilt from the column text on each
     * call.
     */
    @Override
    public Properties getProperties() {
        return TaskColumns.toProperties(properties);
    }

    /**
     * Priority, cron expression, the two dates and properties are left out of the text.
     */
    @Override
    public String toString() {
        return "HotelChangeTask [id=" + getId() + ", hotelCode=" + hotelCode + ", type=" + type + ", startDay=" + startDay
                + ", endDay=" + endDay + ", retrieveType=" + retrieveType + ", timestamp=" + timestamp + ", status="
                + status + "]";
    }
}
