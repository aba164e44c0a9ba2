/*
 * Persists one update job created from a retrieve task and tracked through its status. The copying
 * constructor turns the relative day offsets and the last retrieved time of the source into fixed
 * dates and a fixed "since" time. That freezes the job's window at creation, so later changes to
 * the retrieve task do not move it. The task key is its identity and has to be set separately
 * before saving, because the column is non-null and unique. Category and property values go
 * through the same text forms as the other task entities.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.Properties;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * One update job (pull v2): retrieve a supplier hotel's data for [start, end] and push it, run by an agent. The job
 * key is the task's identity: it goes out with the job and comes back with the callback.
 */
@Entity(name = "UpdateTask")
@Table(name = "update_task")
public class UpdateTask extends DomainObject implements IUpdateTask {

    private static final long serialVersionUID = 1L;

    /**
     * Unique and non-null, yet neither constructor fills it, so the creator must call setKey
     * before the row is inserted; a repeated key fails the insert.
     */
    @Column(name = "task_key", nullable = false, unique = true, length = 64)
    private String key;

    @Column(name = "supplier_code", nullable = false, length = 128)
    private String supplierCode;

    @Column(name = "hotel_code", nullable = false, length = 128)
    private String hotelCode;

    @Column(name = "type", length = 32)
    private String type;

    @Enumerated(EnumType.STRING)
    @Column(name = "retrieve_type", length = 32)
    private RetrieveType retrieveType;

    @Column(name = "since")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime since;

    @Column(name = "start_date")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate start;

    @Column(name = "end_date")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
    private LocalDate end;

    @Column(name = "priority", nullable = false)
    private Integer priority = 0;

    /**
     * Every new task starts as Pending, whichever constructor built it.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 32)
    private Status status = Status.Pending;

    @Column(name = "message", length = 100000)
    private String message;

    @Column(name = "request_categories")
    private String requestCategories;

    @Column(name = "properties", length = 4000)
    private String properties;

    /**
     * The no-argument constructor leaves all fields except priority and status null, for JPA
     * loading or field-by-field setup.
     */
    public UpdateTask() {
    }

    /**
     * A pending update task for what the retrieve task asks.
     */
    public UpdateTask(IRetrieveTask task) {
        // The values are read once here, so the job keeps the start, end and since values computed
        // when it was created.
        this.supplierCode = task.getSupplierCode();
        this.hotelCode = task.getHotelCode();
        this.type = task.getType();
        this.retrieveType = task.getRetrieveType();
        this.since = task.getSince();
        // For a RetrieveTask these are derived from today's date at this call, so the same task
        // copied on different days gives different ranges.
        this.start = task.getStart();
        this.end = task.getEnd();
        // Copies the source priority as given; a source returning null would leave null in a
        // non-null column.
        this.priority = task.getPriority();
        // Goes through the setters so the set and Properties are stored in their text forms,
        // taking on the copy and string conversion rules of TaskColumns.
        setRequestCategories(task.getRequestCategories());
        setProperties(task.getProperties());
    }

    /**
     * Uses the task key rather than the database id, so the value the job goes out with matches
     * the row without first knowing its generated id.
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
    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    @Override
    public String getHotelCode() {
        return hotelCode;
    }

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
    public RetrieveType getRetrieveType() {
        return retrieveType;
    }

    public void setRetrieveType(RetrieveType retrieveType) {
        this.retrieveType = retrieveType;
    }

    @Override
    public DateTime getSince() {
        return since;
    }

    public void setSince(DateTime since) {
        this.since = since;
    }

    @Override
    public LocalDate getStart() {
        return start;
    }

    @Override
    public void setStart(LocalDate start) {
        this.start = start;
    }

    @Override
    public LocalDate getEnd() {
        return end;
    }

    @Override
    public void setEnd(LocalDate end) {
        this.end = end;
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
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Parsed anew on each call, so edits to the returned set are lost unless passed back through
     * the setter.
     */
    @Override
    public Set<String> getRequestCategories() {
        return TaskColumns.toSet(requestCategories);
    }

    public void setRequestCategories(Set<String> requestCategories) {
        this.requestCategories = TaskColumns.toText(requestCategories);
    }

    @Override
    public Properties getProperties() {
        return TaskColumns.toProperties(properties);
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = TaskColumns.toText(properties);
    }

    /**
     * Includes the raw comma text of the categories but not the properties or the message.
     */
    @Override
    public String toString() {
        return "UpdateTask [key=" + key + ", supplierCode=" + supplierCode + ", hotelCode=" + hotelCode + ", type=" + type
                + ", retrieveType=" + retrieveType + ", since=" + since + ", start=" + start + ", end=" + end + ", priority="
                + priority + ", status=" + status + ", requestCategories=" + requestCategories + "]";
    }
}
