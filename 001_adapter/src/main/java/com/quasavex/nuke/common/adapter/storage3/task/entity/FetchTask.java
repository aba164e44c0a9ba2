/*
 * Persistent task row implementing Task for one hotel, mapped to table fetch_task. It holds a
 * TaskType, day offsets from today, a change timestamp, a priority, a cron expression, the time of
 * the last run and a properties text. getDateSpan turns the offsets into real dates on each call.
 * getKey returns the row id once one exists and otherwise a composite string, so the same task can
 * have two different keys over its life. Properties are kept as text and converted through
 * TaskColumns on every get and set.
 */
package com.quasavex.nuke.common.adapter.storage3.task.entity;

import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.TaskColumns;
import com.quasavex.nuke.common.adapter.storage3.task.Task;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.Date;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

/**
 * A timed fetch of one hotel's Storage changes: it is due when its cron expression has fired
 * since lastExecutedDate, and covers the days startDay..endDay from today. Named apart from the
 * storage3v2 {@code FetchTask} entity.
 */
@Entity(name = "StorageFetchTaskV1")
@Table(name = "fetch_task")
public class FetchTask extends DomainObject implements Task {

    private static final long serialVersionUID = 1L;

    /**
     * nullable = false marks the generated column NOT NULL, so saving without a hotel code fails
     * at the database. type, startDay, endDay and cronExpression carry the same constraint.
     */
    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    /**
     * Stored as the enum constant's name, so renaming a TaskType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private TaskType type;

    @Column(name = "start_day", nullable = false)
    private Integer startDay;

    @Column(name = "end_day", nullable = false)
    private Integer endDay;

    /**
     * The field is named timestamp but maps to the change_timestamp column, and it is kept as a
     * string.
     */
    @Column(name = "change_timestamp")
    private String timestamp;

    /**
     * Nullable, so getPriority can return null.
     */
    @Column(name = "priority")
    private Integer priority;

    @Column(name = "cron_expression", nullable = false)
    private String cronExpression;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Column(name = "last_executed_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastExecutedDate;

    // "key=value" lines, e.g. UpdateType=Change
    @Column(name = "properties")
    @Type(type = "text")
    private String properties;

    @Override
    public Object getKey() {
        // Before an id is assigned, hotel "H1" with offsets 0 and 30 gives "H1|<type>|0|30", with
        // the type printed through the enum's toString. After saving, the key becomes the id, so a
        // key taken before the save no longer matches.
        return getId() != null ? (Object) getId() : hotelCode + "|" + type + "|" + startDay + "|" + endDay;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public TaskType getType() {
        return type;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    // first day of the span, as days from today
    public void setStartDay(Integer startDay) {
        this.startDay = startDay;
    }

    // last day of the span, as days from today
    public void setEndDay(Integer endDay) {
        this.endDay = endDay;
    }

    public DateSpan getDateSpan() {
        // new LocalDate() is today in the JVM's default time zone, so the span shifts at midnight.
        // startDay 1 and endDay 7 give tomorrow through seven days ahead. Unboxing throws
        // NullPointerException if either offset was never set.
        LocalDate today = new LocalDate();
        return new DateSpan(today.plusDays(startDay), today.plusDays(endDay));
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public Date getLastExecutedDate() {
        return lastExecutedDate;
    }

    public void setLastExecutedDate(Date lastExecutedDate) {
        this.lastExecutedDate = lastExecutedDate;
    }

    public Properties getProperties() {
        // The field holds text, so changes to the returned Properties reach the column only when
        // passed back through setProperties.
        return TaskColumns.toProperties(properties);
    }

    public void setProperties(Properties properties) {
        this.properties = TaskColumns.toText(properties);
    }

    @Override
    public String toString() {
        // Leaves out priority and properties.
        return "FetchTask [id=" + getId() + ", hotelCode=" + hotelCode + ", type=" + type + ", startDay=" + startDay
                + ", endDay=" + endDay + ", timestamp=" + timestamp + ", cronExpression=" + cronExpression
                + ", lastExecutedDate=" + lastExecutedDate + "]";
    }
}
