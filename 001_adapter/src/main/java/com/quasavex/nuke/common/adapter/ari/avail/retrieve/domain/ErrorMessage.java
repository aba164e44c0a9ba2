/*
 * Persists one failure record for later inspection. The constructor captures the action name and
 * the full stack trace of the throwable, including causes, as the message. Hotel, task key,
 * supplier and detail are optional context filled in through setters before the record is saved.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * A failure of a retrieve task (action RetrieveChanges / RetrieveAvailability ...), kept for later inspection.
 */
@Entity
@Table(name = "error_message")
public class ErrorMessage {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "action", length = 128)
	private String action;

	@Column(name = "message", length = 100000)
	private String message;

	@Column(name = "detail", length = 100000)
	private String detail;

	@Column(name = "hotel", length = 128)
	private String hotel;

	@Column(name = "task_key", length = 128)
	private String key;

	@Column(name = "supplier", length = 128)
	private String supplier;

	/**
	 * Set when the object is constructed, so it records when the error was captured rather than
	 * when the row was written; loading from the database overwrites it with the stored value.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_date")
	private Date createDate = new Date();

	/**
	 * Left protected for JPA, which needs a no-argument constructor to build instances when
	 * loading rows.
	 */
	protected ErrorMessage() {
	}

	public ErrorMessage(String action, Throwable t) {
		this.action = action;
		// Stores the whole stack trace text, including every cause, not just the exception
		// message, which is why the column allows up to 100000 characters.
		this.message = ExceptionUtils.getFullStackTrace(t);
	}

	public Long getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public String getMessage() {
		return message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public Date getCreateDate() {
		return createDate;
	}
}
