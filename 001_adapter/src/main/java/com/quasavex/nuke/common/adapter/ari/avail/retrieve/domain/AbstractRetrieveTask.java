/*
 * Supplies shared column mappings and accessors for retrieve task entities; a subclass marked as
 * an entity gets all of these columns in its own table. Code sets are stored as comma-joined text
 * and properties as properties-file text, both converted through TaskColumns on every get and set.
 * As a result, each getter builds a fresh object, and a caller that edits the returned set or
 * Properties must pass it back through the setter to persist the change. The two date fields start
 * at the epoch instant, so a new task looks as if it has never run and never retrieved anything.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.TaskColumns;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.Properties;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * A cron-scheduled retrieve definition (pull v1): which supplier hotel to retrieve, of which type, for which day
 * offsets from today and up to which LOS. The concrete entity (and its table) is the application's.
 */
@MappedSuperclass
public abstract class AbstractRetrieveTask extends DomainObject implements IRetrieveUpdateTask {

	private static final long serialVersionUID = 1L;

	@Column(name = "supplier_code", nullable = false, length = 128)
	private String supplierCode;

	@Column(name = "hotel_code", nullable = false, length = 128)
	private String hotelCode;

	@Column(name = "type", length = 32)
	private String type;

	/**
	 * Unlike the v2 task, the day range, LOS limit and priority are nullable Integer columns, so
	 * callers must handle null when reading them.
	 */
	@Column(name = "start_day")
	private Integer startDay;

	@Column(name = "end_day")
	private Integer endDay;

	@Column(name = "max_length_of_stay")
	private Integer maxLengthOfStay;

	@Column(name = "priority")
	private Integer priority;

	/**
	 * Holds text such as "A,B,C" rather than a collection; the set getter and setter below are the
	 * only intended way to read or write it.
	 */
	@Column(name = "room_type_codes")
	private String roomTypeCodes;

	@Column(name = "rate_plan_codes")
	private String ratePlanCodes;

	/**
	 * Capped at 4000 characters, so the text form of the properties given to the setter must fit
	 * in that length.
	 */
	@Column(name = "properties", length = 4000)
	private String properties;

	@Column(name = "cron_expression", nullable = false, length = 128)
	private String cronExpression;

	/**
	 * Defaults to the epoch instant (0 ms) rather than null, so comparisons and cron calculations
	 * based on it work on a task that has never run.
	 */
	@Column(name = "last_executed_date")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
	private DateTime lastExecutedDate = new DateTime(0L);

	@Column(name = "last_retrieved_date")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
	private DateTime lastRetrievedDate = new DateTime(0L);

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
	public Integer getStartDay() {
		return startDay;
	}

	public void setStartDay(Integer startDay) {
		this.startDay = startDay;
	}

	@Override
	public Integer getEndDay() {
		return endDay;
	}

	public void setEndDay(Integer endDay) {
		this.endDay = endDay;
	}

	@Override
	public Integer getMaxLengthOfStay() {
		return maxLengthOfStay;
	}

	public void setMaxLengthOfStay(Integer maxLengthOfStay) {
		this.maxLengthOfStay = maxLengthOfStay;
	}

	@Override
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * Parsed on each call into a new HashSet, so the returned set is not backed by the entity and
	 * its order is not kept; text "A, ,B" gives {A, B} because blanks are trimmed and empty items
	 * dropped.
	 */
	@Override
	public Set<String> getRoomTypeCodes() {
		return TaskColumns.toSet(roomTypeCodes);
	}

	/**
	 * Joins the set with commas, so a code that itself contains a comma comes back from the getter
	 * as two codes.
	 */
	public void setRoomTypeCodes(Set<String> roomTypeCodes) {
		this.roomTypeCodes = TaskColumns.toText(roomTypeCodes);
	}

	@Override
	public Set<String> getRatePlanCodes() {
		return TaskColumns.toSet(ratePlanCodes);
	}

	public void setRatePlanCodes(Set<String> ratePlanCodes) {
		this.ratePlanCodes = TaskColumns.toText(ratePlanCodes);
	}

	@Override
	public Properties getProperties() {
		return TaskColumns.toProperties(properties);
	}

	public void setProperties(Properties properties) {
		this.properties = TaskColumns.toText(properties);
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public DateTime getLastExecutedDate() {
		return lastExecutedDate;
	}

	public void setLastExecutedDate(DateTime lastExecutedDate) {
		this.lastExecutedDate = lastExecutedDate;
	}

	/**
	 * Backed by the field lastRetrievedDate, so this accessor pair and the column use different
	 * names for the same value.
	 */
	@Override
	public DateTime getLastRetrievedTime() {
		return lastRetrievedDate;
	}

	public void setLastRetrievedTime(DateTime lastRetrievedTime) {
		this.lastRetrievedDate = lastRetrievedTime;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + getId() + ", supplierCode=" + supplierCode + ", hotelCode=" + hotelCode
				+ ", type=" + type + ", startDay=" + startDay + ", endDay=" + endDay + ", maxLengthOfStay=" + maxLengthOfStay
				+ ", priority=" + priority + ", cronExpression=" + cronExpression + "]";
	}
}
