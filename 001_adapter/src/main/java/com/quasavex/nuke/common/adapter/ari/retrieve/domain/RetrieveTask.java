/*
 * Stores one scheduled change-retrieval definition for a supplier hotel and turns it into the
 * concrete values a run needs. The cron expression and the last execution time give the next fire
 * time, and the start and end dates are computed from today each time they are read. The last
 * retrieved time serves as the "since" point of the next request. The text-backed categories and
 * properties go through TaskColumns like the other task entities, so they can be copied into an
 * update task.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.module.cron.CronExpression;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.text.ParseException;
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
 * A cron-scheduled retrieve definition (pull v2): retrieve the changes of one supplier hotel for the days
 * [today + startDay, today + endDay], since the last retrieve.
 */
@Entity(name = "RetrieveTask")
@Table(name = "retrieve_task")
public class RetrieveTask extends DomainObject implements IRetrieveTask {

    private static final long serialVersionUID = 1L;

    @Column(name = "supplier_code", nullable = false, length = 128)
    private String supplierCode;

    @Column(name = "hotel_code", nullable = false, length = 128)
    private String hotelCode;

    @Column(name = "type", nullable = false, length = 32)
    private String type;

    @Enumerated(EnumType.STRING)
    @Column(name = "retrieve_type", nullable = false, length = 32)
    private RetrieveType retrieveType;

    /**
     * Offsets in days from today, not dates; for example startDay 0 and endDay 30 read on day D
     * give the range [D, D+30].
     */
    @Column(name = "start_day", nullable = false)
    private int startDay;

    @Column(name = "end_day", nullable = false)
    private int endDay;

    /**
     * Defaults to 0 and is declared non-null, so a new task always has a priority.
     */
    @Column(name = "priority", nullable = false)
    private Integer priority = 0;

    @Column(name = "request_categories")
    private String requestCategories;

    @Column(name = "properties", length = 4000)
    private String properties;

    @Column(name = "cron_expression", nullable = false, length = 128)
    private String cronExpression;

    /**
     * Starts at the epoch instant, so nextFireTime on a task that has never run gives the first
     * cron time after 1970, which is already past and makes the task due at once.
     */
    @Column(name = "last_executed_date")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastExecutedDate = new DateTime(0L);

    /**
     * Returned by getSince, so moving it forward after a successful retrieve is what limits the
     * next request to newer changes.
     */
    @Column(name = "last_retrieved_date")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastRetrievedDate = new DateTime(0L);

    /**
     * @return the first time the cron expression fires after the last execution
     */
    public DateTime nextFireTime() {
        // The expression is parsed on every call, so a bad expression is only detected when the
        // fire time is asked for, not when it is set.
        try {
            CronExpression cron = new CronExpression(cronExpression);
            return new DateTime(cron.getNextValidTimeAfter(lastExecutedDate.toDate()));
        } catch (ParseException e) {
            // Turns the checked parse error into an unchecked one that names the expression, so
            // callers need not declare it.
            throw new IllegalStateException("Parse cron expression [" + cronExpression + "] failed", e);
        }
    }

    /**
     * Exposes the generated database id as the identity; it is null until the task has been
     * persisted.
     */
    @Override
    public Object getIdentity() {
        return getId();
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

    /**
     * @return the last retrieve time, changes are asked since it
     */
    @Override
    public DateTime getSince() {
        return lastRetrievedDate;
    }

    /**
     * Computed from the current date in the default time zone on each call, so two calls on either
     * side of midnight give different dates.
     */
    @Override
    public LocalDate getStart() {
        return new LocalDate().plusDays(startDay);
    }

    @Override
    public LocalDate getEnd() {
        return new LocalDate().plusDays(endDay);
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Built from the comma text on each call; the returned set is a copy, so changing it does
     * nothing until it is passed to the setter.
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

    public void setProperties(Properties properties) {
        this.properties = TaskColumns.toText(properties);
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public DateTime getLastExecutedDate() {
        return lastExecutedDate;
    }

    public DateTime getLastRetrievedDate() {
        return lastRetrievedDate;
    }

    public void setLastRetrievedDate(DateTime lastRetrievedDate) {
        this.lastRetrievedDate = lastRetrievedDate;
    }

    @Override
    public String toString() {
        return "RetrieveTask [id=" + getId() + ", supplierCode=" + supplierCode + ", hotelCode=" + hotelCode + ", type=" + type
                + ", retrieveType=" + retrieveType + ", startDay=" + startDay + ", endDay=" + endDay + ", cronExpression="
                + cronExpression + "]";
    }
}
