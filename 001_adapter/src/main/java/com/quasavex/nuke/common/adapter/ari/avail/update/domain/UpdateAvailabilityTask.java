/*
 * JPA entity in update_availability_tasks recording one availability update for a channel and
 * hotel. Each row is linked to the AvailabilityChangeLog that caused it, and stores an optional
 * update type and error message.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.domain;

import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "update_availability_tasks")
public class UpdateAvailabilityTask extends DomainObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Required foreign key. Being lazy, the log is loaded on first access, which needs an open
	 * Hibernate session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "availability_change_id", nullable = false)
	private AvailabilityChangeLog availabilityChangeLog;
	
	/**
	 * Required, at most 128 characters.
	 */
	@Column(name = "channel_code", nullable = false, length = 128)
	private String channelCode;
	
	/**
	 * Required, at most 128 characters.
	 */
	@Column(name = "hotel_Code", nullable = false, length = 128)
	private String hotelCode;
	
	/**
	 * The only nullable string column with a set length, so callers must handle null.
	 */
	@Column(name = "update_type", nullable = true, length = 128)
	private String updateType;
	
	/**
	 * No length is given, so the JPA default of 255 characters applies.
	 */
	@Column(name = "error_message")
	private String errorMessage;
	
	public AvailabilityChangeLog getAvailabilityChangeLog() {
		return availabilityChangeLog;
	}

	public void setAvailabilityChangeLog(
			AvailabilityChangeLog availabilityChangeLog) {
		this.availabilityChangeLog = availabilityChangeLog;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
	}
	
}
