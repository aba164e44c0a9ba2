/*
 * Hibernate entity kept in storage_fetch_task, one row per fetch, with mostly plain accessors
 * behind IFetchTask. Its identity is the business key rather than the DomainObject id. Properties
 * live as text and are converted through TaskColumns on each get and set. The fetch is linked to
 * the HotelChangeTask it came from through a Long column.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.TaskColumns;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

/**
 * One fetch of a hotel's Storage changes of one type over a date span; its identity is the
 * generated key; createDate and lastModifyDate come from DomainObject. Entity name "FetchTask" (the HQL of FetchTaskRepositoryImpl).
 */
@Entity
@Table(name = "storage_fetch_task")
public class FetchTask extends DomainObject implements IFetchTask {

    private static final long serialVersionUID = 1L;

    /**
     * The key is unique and not nullable, so it must be set before saving, and saving a second row
     * with the same key fails at the database.
     */
    @Column(name = "task_key", nullable = false, unique = true)
    private String key;

    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    @Column(name = "type", nullable = false)
    private String type;

    /**
     * The change timestamp is kept as the text it was given; nothing in this class parses or
     * compares it.
     */
    @Column(name = "change_timestamp")
    private String timestamp;

    /**
     * PersistentLocalDate maps the joda LocalDate, a date with no time of day; start and end dates
     * are both required.
     */
    @Column(name = "start_date", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate startDate;

    @Column(name = "end_date", nullable = false)
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate endDate;

    @Column(name = "priority")
    private Integer priority;

    @Column(name = "status", nullable = false)
    private String status;

    /**
     * Properties are held as serialized text in a text column, so a caller never holds a live view
     * of this field.
     */
    @Column(name = "properties")
    @Type(type = "text")
    private String properties;

    @Column(name = "message")
    @Type(type = "text")
    private String message;

    @Column(name = "hotel_change_task_id")
    private Long hotelChangeTaskIdentity;

    /**
     * Callers that identify tasks through IFetchTask get the business key, which stays null until
     * setKey is called.
     */
    @Override
    public Object getIdentity() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getHotelCode() {
        return hotelCode;
    }

    @Override
    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Builds a Properties from the stored text on each call; because the field is a String,
     * changes to the returned object are kept only through setProperties.
     */
    @Override
    public Properties getProperties() {
        return TaskColumns.toProperties(properties);
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = TaskColumns.toText(properties);
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getHotelChangeTaskIdentity() {
        return hotelChangeTaskIdentity;
    }

    @Override
    public void setHotelChangeTaskIdentity(Object hotelChangeTaskIdentity) {
        // Any non-null argument other than a Long throws ClassCastException; null is stored as is.
        this.hotelChangeTaskIdentity = (Long) hotelChangeTaskIdentity;
    }

    /**
     * Priority, properties, message and the hotel change task link are left out of the text.
     */
    @Override
    public String toString() {
        return "FetchTask [key=" + key + ", hotelCode=" + hotelCode + ", type=" + type + ", startDate=" + startDate
                + ", endDate=" + endDate + ", timestamp=" + timestamp + ", status=" + status + "]";
    }
}
